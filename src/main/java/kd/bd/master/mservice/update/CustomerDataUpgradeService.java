/*
 * Prepares customer data before the upgrade SQL runs, in three steps that share one UpgradeResult.
 * First it copies the linked partner's type onto customers whose type is a single space. Then it
 * copies partner localized text (address, linkman and similar) into the customer's localized rows
 * of the same locale. Last it inserts a t_bd_customer_b row per customer from partner base data.
 * Each step records failure in the result, and the caller stops at the first failed step. Both
 * data steps select only customers that have no t_bd_customer_b row yet.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

/**
 *
 * <p>description: 客户数据升级 </p>
 */
public class CustomerDataUpgradeService implements IUpgradeService {
    private final static Log log = LogFactory.getLog(CustomerDataUpgradeService.class);

    /**
     * Gathers one update per matching localized row while reading, then runs them as one batch
     * inside a transaction. Reading finishes before any write to t_bd_customer_l starts, so a
     * failed query leaves those rows untouched.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // 获取伙伴表数据
        String sql = "select aa.fid ,aa.fpkid ,aa.flocaleid,bb.faddress,bb.flinkman,bb.fartificialperson,bb.fregcapital,bb.fbusinessterm,bb.fbusinessscope from ( select a.fid,a.fbizpartnerid,b.fpkid,b.flocaleid from t_bd_customer a inner join t_bd_customer_l b on a.fid =b.fid where (select count(1) as num from t_bd_customer_b b where b.fid = a.fid) = 0 ) aa inner join t_bd_bizpartner_l bb on aa.fbizpartnerid=bb.fid and aa.flocaleid =bb.flocaleid ";
        // 待更新语句
        List<SqlObject> sqlObjs = new ArrayList<>();

        DBRoute dbRoute = new DBRoute(dbKey);
        // 将空的客户类型赋值为伙伴类型
        updateType(dbRoute, result);
        // A failed type update stops the whole upgrade before the localized rows are touched.
        if (!result.isSuccess()) {
            return result;
        }
        // Customers without a partner localized row in the same locale produce no row here, so
        // their localized text is left as it is.
        try (DataSet ds = DB.queryDataSet("CustomerDataUpgradeService.beforeExecuteSqlWithResult", dbRoute, sql, null);) {
            SqlParameter[] params = null;
            for (Row row : ds) {
                // A null partner value is written as a single space " ", not as null.
                params = new SqlParameter[9];
                params[0] = new SqlParameter("faddress", Types.NVARCHAR,
                        row.getString("faddress") == null ? " " : row.getString("faddress"));
                params[1] = new SqlParameter("flinkman", Types.NVARCHAR,
                        row.getString("flinkman") == null ? " " : row.getString("flinkman"));
                params[2] = new SqlParameter("fartificialperson", Types.NVARCHAR,
                        row.getString("fartificialperson") == null ? " " : row.getString("fartificialperson"));
                params[3] = new SqlParameter("fregcapital", Types.NVARCHAR,
                        row.getString("fregcapital") == null ? " " : row.getString("fregcapital"));
                params[4] = new SqlParameter("fbusinessterm", Types.NVARCHAR,
                        row.getString("fbusinessterm") == null ? " " : row.getString("fbusinessterm"));
                params[5] = new SqlParameter("fbusinessscope", Types.NVARCHAR,
                        row.getString("fbusinessscope") == null ? " " : row.getString("fbusinessscope"));
                // The key values come last because the UPDATE lists its six SET placeholders
                // before fid, fpkid and flocaleid, and the parameter order must follow them.
                params[6] = new SqlParameter("fid", Types.BIGINT, row.getLong("fid"));
                params[7] = new SqlParameter("fpkid", Types.NVARCHAR, row.getString("fpkid"));
                params[8] = new SqlParameter("flocaleid", Types.NVARCHAR, row.getString("flocaleid"));

                sqlObjs.add(
                        new SqlObject(
                                "update t_bd_customer_l set faddress=?," + "flinkman=?," + "fartificialperson=?,"
                                        + "fregcapital=?,fbusinessterm=?,fbusinessscope=?" + " where fid=? "
                                        + "and fpkid=? and flocaleid =?",
                                params));
            }
        } catch (Throwable ex) {
            // The type updates already run by updateType are not undone on this path.
            result.setSuccess(false);
            String err = "query data field failed,errorMsgInfo：" + ex.getMessage();
            result.setErrorInfo(err);
            result.setLog(err);
            return result;
        }

        log.info("customer data updated before.");

        // 提交更新
        try (TXHandle txHandle = TX.required(this.getClass().getName())) {
            try {
                // The guard also keeps sqlObjs.get(0) below from failing on an empty list.
                if (sqlObjs.size() > 0) {
                    List<Object[]> params = new ArrayList<>(sqlObjs.size());
                    for (SqlObject sqlObject : sqlObjs) {
                        params.add(sqlObject.getParams());
                    }
                    // Every SqlObject carries the same UPDATE text, so the first one's SQL serves
                    // the whole batch with each row's parameter array.
                    DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), params);
                }
            } catch (Throwable ex) {
                // Marking rollback keeps none of this batch's updates when any statement fails.
                txHandle.markRollback();
                result.setSuccess(false);
                result.setErrorInfo("database execution failed," + "errorInfo" + ex.getMessage());
                result.setLog("database execution failed," + "errorMsgInfo" + ex.getMessage());
                return result;
            }
        }

        log.info("after customer data updated.");
        // 将伙伴基本信息，初始化到客户新增业务信息中
        insertCustomerBusData(dbKey, result);
        // The insert must come after the localized update: both queries select customers with no
        // t_bd_customer_b row, so once rows are inserted those customers would no longer be found
        // for the update.
        if (!result.isSuccess()) {
            return result;
        }

        // Success is set only here, after all three steps passed their checks.
        result.setSuccess(true);
        result.setLog("data update successful.");
        return result;
    }

    /**
     * <p>description: 将客户类型初始化为伙伴的类型</p>
     *
     * @param dbRoute 数据库连接
     * @param result 升级结果，失败时记下错误
     */
    private void updateType(DBRoute dbRoute, UpgradeResult result) {
        // 获取伙伴表数据
        String sql = " select t1.fid,t2.ftype from t_bd_customer t1 "
                + " left join t_bd_bizpartner t2 on t1.fbizpartnerid=t2.fid "
                + " where t1.ftype=' '";
        List<SqlObject> sqlObjs = new ArrayList<>();
        // The filter matches a type of exactly one space. The left join keeps customers whose
        // partner is missing, with a null partner type.
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql, null);) {
            SqlParameter[] params = null;
            for (Row row : ds) {
                // Rows without an id are skipped so getLong("fid") is never called on them.
                if (row.getString("fid") == null || StringUtils.isEmpty(row.getString("fid"))) {
                    continue;
                }
                params = new SqlParameter[2];
                params[0] = new SqlParameter("ftype", Types.NVARCHAR, row.getString("ftype"));
                params[1] = new SqlParameter("fid", Types.BIGINT, row.getLong("fid"));
                sqlObjs.add(new SqlObject("update t_bd_customer set ftype = ? where Fid= ?", params));
            }
        } catch (Throwable ex) {
            log.error(ex.getMessage());
            result.setSuccess(false);
            String err = "query data field failed,errorMsgInfo：" + ex.getMessage();
            result.setErrorInfo(err);
            result.setLog(err);
            return;
        }
        // 执行更新
        try (TXHandle txHandle = TX.required(this.getClass().getName())) {
            try {
                if (sqlObjs.size() > 0) {
                    List<Object[]> params = new ArrayList<>(sqlObjs.size());
                    for (SqlObject sqlObject : sqlObjs) {
                        params.add(sqlObject.getParams());
                    }
                    DB.executeBatch(dbRoute, sqlObjs.get(0).getSql(), params);
                }
            } catch (Throwable ex) {
                // Unlike the caller, this path needs no return because the method ends here; the
                // caller reads the failure from result.
                txHandle.markRollback();
                log.error(ex.getMessage());
                result.setSuccess(false);
                result.setErrorInfo("database execution failed," + "errorInfo" + ex.getMessage());
                result.setLog("database execution failed," + "errorMsgInfo" + ex.getMessage());
            }
        }
    }

    /**
     * <p>description: 将伙伴现有信息，单向同步到客户新增业务信息中</p>
     *
     * @param dbKey 数据库连接
     * @param result 升级结果，失败时记下错误
     */
    private void insertCustomerBusData(String dbKey, UpgradeResult result) {
        // 获取伙伴表的基本数据，排除客户新增业务信息中已存在的数据
        String sql = "select aa.fid,bb.fcountryid,bb.fpostalcode,bb.fphone,bb.ffax,bb.furl,"
                + "bb.fsocietycreditcode,bb.forgcode,bb.fbizregisterno, "
                + "bb.ftxregisterno,bb.finternalcompanyid,bb.festablishdate,bb.fadmindivision from "
                + "(" + " select a.fid,a.fbizpartnerid from t_bd_customer a where (select count(1) as num "
                + "from t_bd_customer_b b where b.fid = a.fid) = 0) aa " + "left join t_bd_bizpartner bb on "
                + "aa.fbizpartnerid=bb.fid " + "";
        DBRoute dbRoute = new DBRoute(dbKey);

        List<Object[]> insertParams = new ArrayList<>();
        // With the left join, a customer whose partner is missing still yields a row, with every
        // bb column null. Those nulls are then replaced by the defaults below.
        try (DataSet ds = DB.queryDataSet("CustomerDataUpgradeService.insertCustomerBusData",dbRoute, sql, null);) {
            Object[] insertParam = null;
            for (Row row : ds) {
                if (row.getString("fid") == null || StringUtils.isEmpty(row.getString("fid"))) {
                    continue;
                }
                insertParam = new Object[13];
                insertParam[0] = row.getString("fid");
                // Empty id-like columns become the number 0 and empty text columns become " ". For
                // example, a partner with no country and phone null gives {fid, 0, …, " ", …}.
                insertParam[1] = StringUtils.isEmpty(row.getString("fcountryid")) ? 0 : row.getString("fcountryid");
                insertParam[2] = StringUtils.isEmpty(row.getString("fpostalcode")) ? " " : row.getString("fpostalcode");
                insertParam[3] = StringUtils.isEmpty(row.getString("fphone")) ? " " : row.getString("fphone");
                insertParam[4] = StringUtils.isEmpty(row.getString("ffax")) ? " " : row.getString("ffax");
                insertParam[5] = StringUtils.isEmpty(row.getString("furl")) ? " " : row.getString("furl");
                insertParam[6] = StringUtils.isEmpty(row.getString("fsocietycreditcode")) ? " "
                        : row.getString("fsocietycreditcode");
                insertParam[7] = StringUtils.isEmpty(row.getString("forgcode")) ? " " : row.getString("forgcode");
                insertParam[8] = StringUtils.isEmpty(row.getString("fbizregisterno")) ? " "
                        : row.getString("fbizregisterno");
                insertParam[9] = StringUtils.isEmpty(row.getString("ftxregisterno")) ? " "
                        : row.getString("ftxregisterno");
                insertParam[10] = StringUtils.isEmpty(row.getString("finternalcompanyid")) ? 0
                        : row.getString("finternalcompanyid");
                // The establish date is passed as read, so it may be null when the partner has
                // none.
                insertParam[11] = row.getString("festablishdate");
                insertParam[12] = StringUtils.isEmpty(row.getString("fadmindivision")) ? " "
                        : row.getString("fadmindivision");
                // Array positions 0 to 12 follow the column order of the INSERT built by
                // getCustomerBusSQlString.
                insertParams.add(insertParam);
            }
        } catch (Throwable ex) {
            log.error(ex.getMessage());
            result.setSuccess(false);
            String err = "query data field failed,errorMsgInfo：" + ex.getMessage();
            result.setErrorInfo(err);
            result.setLog(err);
            return;
        }
        if (insertParams.size() > 0) {
            // 批量插入数据
            try {
                // This batch runs without the TX.required block used by the two update steps.
                DB.executeBatch(dbRoute, getCustomerBusSQlString(), insertParams);
            } catch (Exception ex) {
                log.error("insert data fail.errorMsgInfo:" + ex.getMessage());
                result.setSuccess(false);
                result.setErrorInfo("database execution failed," + "errorInfo" + ex.getMessage());
                result.setLog("database execution failed," + "errorMsgInfo" + ex.getMessage());
            }
        }
    }

    /**
     * <p>description: 获取客户新增业务sql语句</p>
     *
     * @return java.lang.String 客户新增业务sql语句
     */
    private String getCustomerBusSQlString() {
        // Thirteen placeholders, one for each element of the insert parameter arrays.
        StringBuilder sql = new StringBuilder(
                "INSERT INTO T_BD_CUSTOMER_B" + "(FID,FCOUNTRYID,FPOSTALCODE,FPHONE,FFAX,FURL,"
                        + "FSOCIETYCREDITCODE,FORGCODE,FBIZREGISTERNO,"
                        + "FTXREGISTERNO,FINTERNALCOMPANYID,FESTABLISHDATE,"
                        + "FADMINDIVISION) " + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        return sql.toString();
    }
}
