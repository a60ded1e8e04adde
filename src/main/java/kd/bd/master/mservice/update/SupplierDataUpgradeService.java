/*
 * Runs before an upgrade SQL file to fill supplier data from each supplier's linked business
 * partner, in three steps that share one UpgradeResult. First, suppliers whose type is a single
 * space take the partner's type. Next, for suppliers with no t_bd_supplier_b rows, the partner's
 * localized text fields are copied into t_bd_supplier_l for each matching locale. Last, one
 * t_bd_supplier_b row is inserted for each such supplier. After each step the method checks
 * isSuccess and returns at the first failure, so a failed step leaves the later steps unrun.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

/**
 * Upgrade hook whose work is done entirely in beforeExecuteSqlWithResult; ver, iteration and
 * sqlFileName are not read.
 */
public class SupplierDataUpgradeService implements IUpgradeService {

    private static final Log log = LogFactory.getLog(SupplierDataUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
        String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();

        // Picks the localized partner fields for every supplier that has no row in
        // t_bd_supplier_b, pairing each supplier_l row with the partner_l row of the same locale.
        // The zero-count filter must be evaluated before insertSupplierBusData adds those rows,
        // otherwise this query would find nothing.
        StringBuilder sql = new StringBuilder();
        sql.append(
            "select aa.fid,aa.fpkid,aa.flocaleid,bb.faddress,bb.flinkman,bb.fartificialperson,");
        sql.append("bb.fregcapital,bb.fbusinessterm,bb.fbusinessscope ");
        sql.append("from ( ");
        sql.append(
            "select a.fid,a.fbizpartnerid,b.fpkid,b.flocaleid from t_bd_supplier a inner join t_bd_supplier_l b on a.fid =b.fid ");
        sql.append(
            "where (select count(1) as num from t_bd_supplier_b b where b.fid = a.fid) = 0 ");
        sql.append(") aa ");
        sql.append(
            "inner join t_bd_bizpartner_l bb on aa.fbizpartnerid=bb.fid and aa.flocaleid =bb.flocaleid ");
        List<SqlObject> sqlObjs = new ArrayList<SqlObject>();
        DBRoute dbRoute = new DBRoute(dbKey);

        //更新一下类型先
        updateType(dbRoute, result);
        if (!result.isSuccess()) {
            return result;
        }

        // All rows are collected into sqlObjs before anything is written, so a query failure
        // returns without any supplier_l update.
        try (DataSet ds = DB.queryDataSet("SupplierDataUpgradeService.beforeExecuteSqlWithResult",
            dbRoute, sql.toString(), null)) {
            SqlParameter[] params = null;
            for (Row row : ds) {
                // The order matches the update's placeholders: six SET values, then fid, fpkid and
                // flocaleid for the WHERE clause. A null text field is stored as a single space
                // rather than null, so a supplier with no partner address gets " ".
                params = new SqlParameter[9];
                params[0] =
                    new SqlParameter("faddress", java.sql.Types.NVARCHAR, row.getString("faddress") == null ? " " : row.getString("faddress"));
                params[1] =
                    new SqlParameter("flinkman", java.sql.Types.NVARCHAR, row.getString("flinkman") == null ? " " : row.getString("flinkman"));
                params[2] =
                    new SqlParameter("fartificialperson", java.sql.Types.NVARCHAR, row.getString("fartificialperson") == null ? " " : row.getString("fartificialperson"));
                params[3] = new SqlParameter("fregcapital", java.sql.Types.NVARCHAR,
                    row.getString("fregcapital") == null ? " " : row.getString("fregcapital"));
                params[4] = new SqlParameter("fbusinessterm", java.sql.Types.NVARCHAR,
                    row.getString("fbusinessterm") == null ? " " : row.getString("fbusinessterm"));
                params[5] = new SqlParameter("fbusinessscope", java.sql.Types.NVARCHAR,
                    row.getString("fbusinessscope") == null ? " " : row.getString("fbusinessscope"));
                params[6] = new SqlParameter("fid", java.sql.Types.BIGINT, row.getLong("fid"));
                params[7] = new SqlParameter("fpkid", java.sql.Types.NVARCHAR, row.getString("fpkid"));
                params[8] = new SqlParameter("flocaleid", java.sql.Types.NVARCHAR,
                    row.getString("flocaleid"));
                sqlObjs.add(new SqlObject(
                    "update t_bd_supplier_l set faddress=?,flinkman=?,fartificialperson=?,fregcapital=?,fbusinessterm=?,fbusinessscope=? where fid=? and fpkid=? and flocaleid =?",
                    params));
            }
        } catch (Throwable e) {
            result.setSuccess(false);
            String error = "query data field failed,errorMsgInfo：" + e.getMessage();
            result.setErrorInfo(error);
            result.setLog(error);
            return result;
        }

        log.info("supplier data updated before.");
        // The batch update runs under this transaction handle; on any error it is marked for
        // rollback before close in the finally block.
        TXHandle tx = TX.required(this.getClass().getName());
        try {
            if (sqlObjs.size() > 0) {
                List<Object[]> params = new ArrayList<Object[]>(sqlObjs.size());
                for (SqlObject sqlObject : sqlObjs) {
                    params.add(sqlObject.getParams());
                }
                // Every SqlObject holds the same update text, so the first one's SQL is reused
                // with each collected parameter array as a single batch.
                DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), params);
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
        log.info("after supplier data updated.");

        //新增数据到供应商业务信息
        insertSupplierBusData(dbKey, result);
        if (!result.isSuccess()) {
            return result;
        }

        result.setSuccess(true);
        result.setLog("data update successful.");
        return result;
    }

    /**
     * 有些供应商类型是空字符串，需要更新
     */
    private void updateType(DBRoute dbRoute, UpgradeResult result) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select t1.fid,t2.ftype from t_bd_supplier t1 ");
        sql.append(" left join t_bd_bizpartner t2 on t1.fbizpartnerid=t2.fid ");
        sql.append(" where t1.ftype=' '");

        List<SqlObject> sqlObjs = new ArrayList<SqlObject>();
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql.toString(), null)) {
            SqlParameter[] params = null;
            for (Row row : ds) {
                // Rows with a null or empty fid are skipped, so they produce no update.
                if (row.getString("fid") != null && !StringUtils.isEmpty(row.getString("fid"))) {
                    params = new SqlParameter[2];
                    params[0] = new SqlParameter("ftype", java.sql.Types.NVARCHAR, row.getString("ftype"));
                    params[1] = new SqlParameter("fid", java.sql.Types.BIGINT, row.getLong("fid"));
                    sqlObjs.add(new SqlObject("update t_bd_supplier set ftype = ? where Fid= ?", params));
                }
            }
        } catch (Throwable e) {
            log.error(e.getMessage());
            result.setSuccess(false);
            String error = "query data field failed,errorMsgInfo：" + e.getMessage();
            result.setErrorInfo(error);
            result.setLog(error);
            return;
        }

        // Same batch-under-transaction pattern as the main method; an empty list writes nothing
        // but still opens and closes the handle.
        TXHandle tx = TX.required(this.getClass().getName());
        try {
            if (sqlObjs.size() > 0) {
                List<Object[]> params = new ArrayList<Object[]>(sqlObjs.size());
                for (SqlObject sqlObject : sqlObjs) {
                    params.add(sqlObject.getParams());
                }
                DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), params);
            }
        } catch (Throwable e2) {
            tx.markRollback();
            log.error(e2.getMessage());
            result.setSuccess(false);
            result.setErrorInfo("database execution failed,errorInfo" + e2.getMessage());
            result.setLog("database execution failed,errorMsgInfo" + e2.getMessage());
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
    }

    /**
     * 将商务伙伴信息新增到尚无业务信息的供应商
     */
    private void insertSupplierBusData(String dbKey, UpgradeResult result) {

        StringBuilder sql = new StringBuilder();
        sql.append(
            "select aa.fid,bb.fcountryid,bb.fpostalcode,bb.fphone,bb.ffax,bb.furl,bb.fsocietycreditcode,bb.forgcode,");
        sql.append(
            "bb.fbizregisterno, bb.ftxregisterno,bb.finternalcompanyid,bb.festablishdate,bb.fadmindivision ");
        sql.append("from ( ");
        sql.append("select a.fid,a.fbizpartnerid from t_bd_supplier a ");
        sql.append(
            "where (select count(1) as num from t_bd_supplier_b b where b.fid = a.fid) = 0) aa ");
        sql.append("left join t_bd_bizpartner bb on aa.fbizpartnerid=bb.fid ");

        DBRoute dbRoute = new DBRoute(dbKey);

        List<Object[]> insertParams = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("SupplierDataUpgradeService.insertSupplierBusData",
            dbRoute, sql.toString(), null)) {
            Object[] insertParam = null;
            for (Row row : ds) {
                // Suppliers with a null or empty fid are skipped and get no row.
                if (row.getString("fid") != null && !StringUtils.isEmpty(row.getString("fid"))) {
                    // Thirteen values in the same order as the column list from
                    // getSupplierBusSQlString. The two id columns default to 0 and the text
                    // columns to a single space when empty; festablishdate is passed through
                    // unchanged and may be null.
                    insertParam = new Object[13];
                    insertParam[0] =
                            row.getString("fid");
                    insertParam[1] =  StringUtils.isEmpty(row.getString("fcountryid")) ? 0:row.getString("fcountryid");
                    insertParam[2] =  StringUtils.isEmpty(row.getString("fpostalcode")) ? " ":row.getString("fpostalcode");
                    insertParam[3] =  StringUtils.isEmpty(row.getString("fphone")) ? " ":row.getString("fphone");
                    insertParam[4] =  StringUtils.isEmpty(row.getString("ffax")) ? " ":row.getString("ffax");
                    insertParam[5] =  StringUtils.isEmpty(row.getString("furl")) ? " ":row.getString("furl");
                    insertParam[6] =  StringUtils.isEmpty( row.getString("fsocietycreditcode"))  ? " ":row.getString("fsocietycreditcode");
                    insertParam[7] =  StringUtils.isEmpty( row.getString("forgcode")) ? " ":row.getString("forgcode");
                    insertParam[8] = StringUtils.isEmpty( row.getString("fbizregisterno")) ? " ": row.getString("fbizregisterno");
                    insertParam[9] = StringUtils.isEmpty( row.getString("ftxregisterno")) ? " ": row.getString("ftxregisterno");
                    insertParam[10] = StringUtils.isEmpty( row.getString("finternalcompanyid")) ? 0 : row.getString("finternalcompanyid");
                    insertParam[11] = row.getString("festablishdate");
                    insertParam[12] = StringUtils.isEmpty( row.getString("fadmindivision")) ? " ": row.getString("fadmindivision");
                    insertParams.add(insertParam);
                }
            }
        } catch (Throwable e) {
            log.error(e.getMessage());
            result.setSuccess(false);
            String error = "query data field failed,errorMsgInfo：" + e.getMessage();
            result.setErrorInfo(error);
            result.setLog(error);
            return;
        }

        // An empty list skips the insert and leaves result as it was. Only Exception is caught
        // here, so an Error thrown by the batch propagates to the caller.
        if (insertParams.size() > 0) {
            try {
                DB.executeBatch(dbRoute, getSupplierBusSQlString(), insertParams);
            } catch (Exception e) {
                log.error("insert data fail.errorMsgInfo:" + e.getMessage());
                result.setSuccess(false);
                result.setErrorInfo("database execution failed,errorInfo" + e.getMessage());
                result.setLog("database execution failed,errorMsgInfo" + e.getMessage());
            }
        }
    }

    /**
     * Builds the insert for t_bd_supplier_b with thirteen placeholders, one per element of each
     * insertParam array.
     */
    private String getSupplierBusSQlString(){
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO T_BD_SUPPLIER_B(FID,FCOUNTRYID,FPOSTALCODE,FPHONE,FFAX,FURL,");
        sql.append("FSOCIETYCREDITCODE,FORGCODE,FBIZREGISTERNO,FTXREGISTERNO,FINTERNALCOMPANYID,");
        sql.append("FESTABLISHDATE,FADMINDIVISION) ");
        sql.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        return sql.toString();

    }
}
