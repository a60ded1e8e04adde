/*
 * Recomputes long numbers and full names for supplier groups and writes them back. Every group is
 * read with its parent id and its zh_CN name, keyed as id + SEPARATE + parentid in parent-id
 * order. The inherited recalculateLongNumberAndFullName turns this map into update parameter lists
 * under the keys "longNumber" and "fullName". Both batch updates then run under one transaction,
 * which is rolled back if either fails.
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

public class SupplierGroupUpgradeService extends MasterDataGroupUpgradeService {

    private final static Log log = LogFactory.getLog(SupplierGroupUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
        String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        StringBuilder sql = new StringBuilder();
        // Ordering by fparentid, together with the LinkedHashMap below, makes the helper receive
        // groups in parent-id order. A group with no zh_CN name row still appears, with a null
        // name.
        sql.append("select cg.fparentid,cg.fid,cg.fnumber,cgl.fname from t_bd_suppliergroup cg ");
        sql.append(
            "left join t_bd_suppliergroup_l cgl on cg.fid =cgl.fid and cgl.flocaleid='zh_CN' order by cg.fparentid;");
        DBRoute dbRoute = new DBRoute(dbKey);
        Map<String, List<String>> data = new LinkedHashMap<String, List<String>>();
        try (DataSet ds = DB.queryDataSet("SupplierGroupUpgradeService.beforeExecuteSqlWithResult",
            dbRoute, sql.toString(), null)) {
            List<String> groups = null;
            for (Row row : ds) {
                String parentid = row.getString("fparentid");
                String id = row.getString("fid");
                // Each value holds exactly two entries, number then name, in the order the
                // inherited helper reads them.
                groups = new ArrayList<String>(2);
                groups.add(row.getString("fnumber"));
                groups.add(row.getString("fname"));
                data.put(id + SEPARATE + parentid, groups);
            }
        } catch (Throwable e) {
            result.setSuccess(false);
            log.error("query data field failed,errorMsgInfo: ", e);
            String error = "query data field failed,errorMsgInfo：" + e.getMessage();
            result.setErrorInfo(error);
            result.setLog(error);
            return result;
        }

        // Both lists are used without a null check, so the helper's result is expected to contain
        // both keys.
        Map<String, List<Object[]>> results = recalculateLongNumberAndFullName(data);
        List<Object[]> longNumbersparams = results.get("longNumber");
        List<Object[]> fullNamesparams = results.get("fullName");

        log.info("group data updated before.");
        TXHandle tx = TX.required(this.getClass().getName());
        try {
            // Each parameter array must match the placeholders: new value first, then fid.
            if (longNumbersparams.size() > 0) {
                String longNumberSql = "update t_bd_suppliergroup set flongnumber=? where fid=? ";
                DB.executeBatch(dbRoute, longNumberSql, longNumbersparams);
            }

            if (fullNamesparams.size() > 0) {
                // Only the zh_CN row's full name is updated; other locales keep their value.
                String fullNameSql =
                    "update t_bd_suppliergroup_l set ffullName=? where fid=?  and flocaleid ='zh_CN'";
                DB.executeBatch(dbRoute, fullNameSql, fullNamesparams);
            }

        } catch (Throwable e2) {
            tx.markRollback();
            result.setSuccess(false);
            log.error("database execution failed,errorInfo: ", e2);
            result.setErrorInfo("database execution failed,errorInfo: " + e2.getMessage());
            result.setLog("database execution failed,errorMsgInfo: " + e2.getMessage());
            return result;
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
        log.info("after supplier data updated.");
        result.setSuccess(true);
        result.setLog("data update successful.");
        return result;
    }
}
