/*
 * Fills the material service-attribute table before the upgrade SQL runs by inserting one row for
 * each material, with a fixed base-data id chosen from the material type. All rows are read and
 * built into parameter arrays in memory, then written in a single batch insert. Any failure
 * returns a failed result that carries the exception message.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 
 * 物料服务属性数据升级补丁<br>
 * beforeExecuteSqlWithResult实现sql执行前自定义操作<br>
 * 表名:T_BD_MATERIAL_S<br>
 * <br>
 * 按物料类型写入物料服务属性
 * 
 */
public class MaterialServiceattributeDataUpgrade implements IUpgradeService {

	private static final Log log = LogFactory.getLog(CustomerAddressDataUpgradeService.class);

	public MaterialServiceattributeDataUpgrade() {
		// Default constructor
	}

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT FID,FMATERIALTYPE FROM T_BD_MATERIAL_S ");

		DBRoute dbRoute = new DBRoute(dbKey);

		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql.toString(), null);) {
			// This counter is the running FPKID. It starts at 0 on each call and rises by one per
			// material, so three materials get 0, 1 and 2 in read order.
			Long num = 0L;
			List<Object[]> insertParams = new ArrayList<>();
			for (Row row : ds) {
				Object[] insertParam = new Object[3];
				// Type "1" and any unlisted type, for example "2" or null, get the same base-data
				// id. Types "9", "7" and "8" each get their own id. Every array holds the
				// base-data id, the material FID and the FPKID, in that order.
				if ("1".equals(row.getString("FMATERIALTYPE"))) {
					insertParam[0] = 1194029484878120960L;
					insertParam[1] = row.getLong("FID");
					insertParam[2] = num++;
				} else if ("9".equals(row.getString("FMATERIALTYPE"))) {
					insertParam[0] = 1194029708862343168L;
					insertParam[1] = row.getLong("FID");
					insertParam[2] = num++;
				} else if ("7".equals(row.getString("FMATERIALTYPE"))) {
					insertParam[0] = 1194029878949760000L;
					insertParam[1] = row.getLong("FID");
					insertParam[2] = num++;
				} else if ("8".equals(row.getString("FMATERIALTYPE"))) {
					insertParam[0] = 1194030110357899264L;
					insertParam[1] = row.getLong("FID");
					insertParam[2] = num++;
				} else {
					insertParam[0] = 1194029484878120960L;
					insertParam[1] = row.getLong("FID");
					insertParam[2] = num++;
				}
				insertParams.add(insertParam);
			}
			// With no materials read, the insert is skipped and the result is still success.
			if (insertParams.size() > 0) {
				try {
					DB.executeBatch(dbRoute, this.getSQlString(), insertParams);
				} catch (Exception e) {
					// An insert Exception returns here. The outer catch handles query and read
					// failures and any other Throwable.
					log.error("insert data fail.errorMsgInfo:" + e.getMessage());
					result.setSuccess(false);
					result.setErrorInfo("database execution failed,errorInfo" + e.getMessage());
					result.setLog("database execution failed,errorMsgInfo" + e.getMessage());
					return result;
				}
			}

		} catch (Throwable e) {
			log.error(e.getMessage());
			result.setSuccess(false);
			String err = "query data field failed,errorMsgInfo：" + e.getMessage();
			result.setErrorInfo(err);
			result.setLog(err);
			return result;
		}
		result.setSuccess(true);
		result.setLog("data update successful.");
		return result;
	}
	/**
	 * INSERT INTO T_BD_MTSSERVICEATTRIBUTE() VALUES()
	 * 
	 * @return
	 */
	private String getSQlString() {

		StringBuilder sql = new StringBuilder();
		// The column order FBASEDATAID, FID, FPKID matches the slot order of each parameter array
		// built above.
		sql.append("INSERT INTO T_BD_MTSSERVICEATTRIBUTE(FBASEDATAID,FID,FPKID) VALUES(?,?,?)");
		return sql.toString();
	}

}
