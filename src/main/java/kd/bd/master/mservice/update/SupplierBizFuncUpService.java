/*
 * Upgrade step run before the SQL scripts. It reads every supplier's business-function list from
 * T_BD_SUPPLIER and rebuilds each list so that every entry ends with a comma. Where the text holds
 * no "4", it appends entry 4. All rows are written back in one batched update inside a
 * transaction, and a failed batch marks the transaction for rollback and returns an unsuccessful
 * result with the error text.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlObject;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * <p>更新供应商业务职能，未含职能4的追加职能4
 */
public class SupplierBizFuncUpService implements IUpgradeService {
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT FID,FBIZFUNCTION FROM T_BD_SUPPLIER ");
		DBRoute dbRoute=new DBRoute(dbKey);
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql.toString(), null)) {
			String fbizfunction="";
			StringBuilder sb = null;
			SqlParameter[] params = null;
			List<SqlObject> sqlObjs = new ArrayList<SqlObject>();
			for (Row row : ds) {
				fbizfunction=row.getString("FBIZFUNCTION");
				// Split drops trailing empty entries, and each kept entry gets a comma after it,
				// so "1,2" becomes "1,2," and then "1,2,4,".
				String[] values=fbizfunction.split(",");
				if(values!=null&&values.length>0) {
					sb=new StringBuilder();
					for (int i = 0; i < values.length; i++) {
						if ("".equals(values[i])) {
							sb.append(',');
						} else {
							sb.append(values[i]);
							sb.append(',');
						}
					}
					// Tests for the character anywhere in the original text, so "14" also counts
					// as already holding 4.
					if(!fbizfunction.contains("4")) {
						sb.append("4,");
					}
					params = new SqlParameter[2];
					params[0] = new SqlParameter("FBIZFUNCTION", java.sql.Types.NVARCHAR, sb.toString());
					params[1] = new SqlParameter("FID", java.sql.Types.BIGINT, row.getLong("FID"));
					sqlObjs.add(new SqlObject("UPDATE T_BD_SUPPLIER SET FBIZFUNCTION=? WHERE FID=? ", params));
				}
			}
			TXHandle tx = TX.required(this.getClass().getName());
			try {
				if (sqlObjs.size() > 0) {
					List<Object[]> paramList = new ArrayList<Object[]>(sqlObjs.size());
					for (SqlObject sqlObject : sqlObjs) {
						paramList.add(sqlObject.getParams());
					}
					// Every queued statement carries the same SQL, so the first one's text is run
					// once per collected parameter array.
					DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), paramList);
				}
			} catch (Throwable e2) {
				tx.markRollback();
				result.setSuccess(false);
				result.setErrorInfo("database execution failed,errorInfo" + e2.getMessage());
				result.setLog("database execution failed,errorMsgInfo" + e2.getMessage());			
				return result;
			} finally {
				if (tx != null) {
					tx.close();
				}
			}
			result.setLog("update supplier data end.");
		}
		result.setSuccess(true);
		return result;
	}


}
