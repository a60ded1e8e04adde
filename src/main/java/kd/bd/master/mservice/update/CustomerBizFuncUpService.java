/*
 * Upgrade step run before a SQL file for the given database key: it reads every customer's
 * comma-separated FBIZFUNCTION, rewrites it with a comma after each value and adds "4," when the
 * text has no "4". Updates are collected in the read loop and then run as one batch inside a
 * transaction, so a failure rolls back all of them and returns an unsuccessful result.
 */
package kd.bd.master.mservice.update;

import java.sql.Types;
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

public class CustomerBizFuncUpService implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT FID,FBIZFUNCTION FROM T_BD_CUSTOMER ");

        DBRoute dbRoute = new DBRoute(dbKey);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql.toString(), null)) {
            String fbizfunction = "";
            StringBuilder sb = null;
            SqlParameter[] params = null;
            List<SqlObject> sqlObjs = new ArrayList<>();
            for (Row row : ds) {
                fbizfunction = row.getString("FBIZFUNCTION");
                // split drops trailing empty strings, so ",1,2," gives ["", "1", "2"]; an empty
                // field is rebuilt as a lone comma, giving ",1,2," again.
                String[] values = fbizfunction.split(",");
                if (values != null && values.length > 0) {
                    sb = new StringBuilder();
                    for (int i = 0; i < values.length; i++) {
                        if ("".equals(values[i])) {
                            sb.append(',');
                        } else {
                            sb.append(values[i]);
                            sb.append(',');
                        }
                    }
                    // contains is a substring test on the original text, so "1,14" already counts
                    // and stays "1,14,", while "1,2" becomes "1,2,4,".
                    if (!fbizfunction.contains("4")) {
                        sb.append("4,");
                    }
                    params = new SqlParameter[2];
                    params[0] = new SqlParameter("FBIZFUNCTION", Types.NVARCHAR, sb.toString());
                    params[1] = new SqlParameter("FID", Types.BIGINT, row.getLong("FID"));
                    // Every row gets an update, even when its value ends up unchanged.
                    sqlObjs.add(new SqlObject("UPDATE T_BD_CUSTOMER SET FBIZFUNCTION=? WHERE FID=? ", params));
                }
            }
            try (TXHandle txHandle = TX.required(this.getClass().getName())) {
                try {
                    if (sqlObjs.size() > 0) {
                        List<Object[]> supplierAddrParams = new ArrayList<>(sqlObjs.size());
                        for (SqlObject sqlObject : sqlObjs) {
                            supplierAddrParams.add(sqlObject.getParams());
                        }
                        // All collected statements share one SQL text, so the first one's text
                        // runs once per parameter array in a single batch.
                        DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), supplierAddrParams);
                    }
                } catch (Throwable ex) {
                    // The rollback undoes the whole batch, not just the failing row.
                    txHandle.markRollback();
                    result.setSuccess(false);
                    result.setErrorInfo("database execution failed,errorInfo" + ex.getMessage());
                    result.setLog("database execution failed,errorMsgInfo" + ex.getMessage());
                    return result;
                }
                result.setLog("update customer data end.");
            }
        }
        // Also reached when the table is empty, in which case nothing was executed.
        result.setSuccess(true);
        return result;
    }
}
