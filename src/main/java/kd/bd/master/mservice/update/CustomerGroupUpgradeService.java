/*
 * Rebuilds the long number and Chinese full name of every customer group before the upgrade SQL
 * runs. It reads each group's parent id, id, number and zh_CN name, then passes them to the
 * inherited recalculateLongNumberAndFullName. It writes the two returned parameter lists back in
 * one transaction. A failed query or write ends the method with an unsuccessful result carrying
 * the exception text.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;

/**
 *
 * <p>description: 客户分组数据升级 </p>
 */
public class CustomerGroupUpgradeService extends MasterDataGroupUpgradeService {
    private final static Log log = LogFactory.getLog(CustomerGroupUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Rows come sorted by parent id. The left join keeps groups that have no zh_CN name row,
        // and fname is then null.
        String sql = "select cg.fparentid,cg.fid,cg.fnumber,cgl.fname from t_bd_customergroup cg "
                + "left join t_bd_customergroup_l cgl on cg.fid =cgl.fid and cgl.flocaleid='zh_CN' order by cg.fparentid;";

        DBRoute dbRoute = new DBRoute(dbKey);
        String parentid, id;
        List<String> groups;
        // Keys are id and parent id joined by SEPARATE. The LinkedHashMap keeps the query's
        // parent-id order for the recalculation.
        Map<String, List<String>> data = new LinkedHashMap<>();

        try (DataSet ds = DB.queryDataSet("CustomerGroupUpgradeService.beforeExecuteSqlWithResult",dbRoute, sql, null)) {
            for (Row row : ds) {
                parentid = row.getString("fparentid");
                id = row.getString("fid");
                // Index 0 holds the number and index 1 the name, which may be null.
                groups = new ArrayList<>(2);
                groups.add(row.getString("fnumber"));
                groups.add(row.getString("fname"));
                data.put(id + SEPARATE + parentid, groups);
            }
        } catch (Throwable ex) {
            result.setSuccess(false);
            String err = "query data field failed,errorMsgInfo：" + ex;
            result.setErrorInfo(err);
            result.setLog(err);
            return result;
        }

        // 重新计算客户分组的长编码与全名
        Map<String, List<Object[]>> results = recalculateLongNumberAndFullName(data);
        // Each Object[] binds the new value first and fid second, matching the update statements
        // below.
        List<Object[]> longNumbersparams = results.get("longNumber");
        List<Object[]> fullNamesparams = results.get("fullName");

        log.info("group data updated before.");
        // 提交更新
        try (TXHandle txHandle = TX.required(this.getClass().getName())) {
            try {
                // An empty list skips its batch.
                if(longNumbersparams.size()> 0){
                    String longNumberSql =  "update t_bd_customergroup set flongnumber=? where fid=? ";
                    DB.executeBatch(dbRoute, longNumberSql, longNumbersparams);
                }
                if(fullNamesparams.size()>0){
                    // 只更新中文数据
                    String fullNameSql = "update t_bd_customergroup_l set ffullName=? where fid=?  and flocaleid ='zh_CN'";
                    DB.executeBatch(dbRoute, fullNameSql, fullNamesparams);
                }
            } catch (Throwable ex) {
                // Both batches share this handle, so marking rollback before returning keeps
                // either update from standing alone.
                txHandle.markRollback();
                result.setSuccess(false);
                result.setErrorInfo("database execution failed," + "errorInfo" + ex);
                result.setLog("database execution failed," + "errorMsgInfo" + ex);
                return result;
            }
        }

        log.info("after supplier data updated.");
        result.setSuccess(true);
        result.setLog("data update successful.");
        return result;
    }

}
