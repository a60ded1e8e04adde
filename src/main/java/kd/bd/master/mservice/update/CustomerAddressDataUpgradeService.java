/*
 * Migrates customer address entries into the supplier-address tables as an upgrade step run before
 * SQL. One query reads each customer's zh_CN name together with every address entry and its
 * language rows, and a second query collects customers already migrated so they can be skipped.
 * Each qualifying row becomes queued DELETE and INSERT statements for the address header, the
 * customer-to-address link and the address language row, and a "FID-FENTRYID" map keeps one
 * generated address id per entry. Nothing is written while reading; the queued statements then run
 * in one new transaction, and any failure rolls them all back.
 */
package kd.bd.master.mservice.update;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 升级客户地址业务
 */

public class CustomerAddressDataUpgradeService implements IUpgradeService {

    private static final Log log = LogFactory.getLog(CustomerAddressDataUpgradeService.class);

    /**
     * Returns a failed result with the message if the read phase throws, and a failed result after
     * rollback if any write throws; otherwise it returns success. The ver, iteration and
     * sqlFileName arguments are not used.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        StringBuilder sql = new StringBuilder();
        // The LEFT JOIN to T3 is followed by an INNER JOIN on T3.FENTRYID, so customers without an
        // address entry yield no rows. Ordering by FID then FENTRYID keeps all language rows of
        // one entry together, which the id map below relies on.
        sql.append("SELECT T1.FID,T1.FNUMBER,T2.FNAME AS CUSNAME,T3.FENTRYID,T3.FISDEFAULT,T4.FNAME As NAME,T4.FADDRESS,T4.FPKID,T4.FLOCALEID  ");
        sql.append("FROM T_BD_CUSTOMER T1  ");
        sql.append("INNER JOIN T_BD_CUSTOMER_L T2 ON T1.FID=T2.FID ");
        sql.append("LEFT JOIN T_BD_CUSTOMERADDRESS T3 ON T1.FID=T3.FID ");
        sql.append("INNER JOIN T_BD_CUSTOMERADDRESS_L T4 ON T3.FENTRYID=T4.FENTRYID ");
        sql.append("WHERE t2.FLOCALEID='zh_CN' ORDER BY T1.FID,T3.FENTRYID");

        DBRoute dbRoute = new DBRoute(dbKey);
        List<SqlObject> insertSupplierAddrs = new ArrayList<>();
        List<SqlObject> insertSupplierAddrLangs = new ArrayList<>();
        List<SqlObject> insertCustomerAdds = new ArrayList<>();
        List<SqlObject> deleteSupplierAddrLangs = new ArrayList<>();
        List<SqlObject> deleteSupplierAddrs = new ArrayList<>();
        List<SqlObject> deleteCustomerAdds = new ArrayList<>();
        // The random UUID suffix gives each query a distinct name, and try-with-resources closes
        // the result set.
        try (DataSet ds = DB.queryDataSet(this.getClass().getName() + UUID.randomUUID(), dbRoute, sql.toString(), null)) {
            if(ds != null) {
                //查询已升级到地址表的客户
                Set<String> existingCustomerIds = new HashSet<>();
                // Customers listed here already have a migrated address flagged
                // fiscustomeradd='1', and no statements are queued for any of their rows.
                StringBuilder sb = new StringBuilder("select fcustomerid from t_bd_supplieraddress where fiscustomeradd='1'");
                DataSet cusIds =  DB.queryDataSet(this.getClass().getName(),dbRoute,sb.toString());
                if (!cusIds.isEmpty() && cusIds.hasNext()) {
                    for (Row row : cusIds) {
                        existingCustomerIds.add(row.getString("fcustomerid"));
                    }
                }
                cusIds.close();

                SqlParameter[] custParams = null;
                SqlParameter[] langParams = null;
                SqlParameter[] entryParams = null;

                SqlParameter[] deleteLangParams = null;
                SqlParameter[] deleteSupplierParams = null;
                SqlParameter[] deleteAddrParams = null;

                //避免多语言存在一对多的情况，添加多语言的id时候可以保证id相对的唯一


                Long generatedId = 0L;
                // Maps "FID-FENTRYID" to the generated address id, so the header and every
                // language row of one entry share that id; it stays null until the first row is
                // processed.
                Map<String, Long> pkByKey = null;
                // pk keeps its value across rows and changes only through the lookup or generation
                // below. On the very first row the map is still null and pk is 0, so a new id is
                // generated.
                Long pk = 0L;
                for(Row row : ds) {
                    custParams = new SqlParameter[11];
                    langParams = new SqlParameter[5];
                    entryParams = new SqlParameter[4];
                    deleteLangParams = new SqlParameter[1];
                    deleteSupplierParams = new SqlParameter[1];
                    deleteAddrParams = new SqlParameter[1];
                    //防止重复添加
                    if (!existingCustomerIds.contains(row.getString("FID")) && "zh_CN".equals(row.getString("FLOCALEID"))) {
                        //地址实体数据
                        if (pkByKey != null) {
                            pk = pkByKey.get(row.getString("FID") + "-" + row.getString("FENTRYID"));
                        } else {
                            pkByKey = new HashMap<>();
                        }
                        // For example, the first zh_CN row of customer 100, entry 7 finds no
                        // "100-7" key, gets a new id, say 555, and stores it as generatedId and in
                        // the map; a later en_US row of that entry then finds 555 for its language
                        // row.
                        if(pk == null || pk == 0){
                            pk = DBServiceHelper.genGlobalLongId();
                            generatedId = pk;
                            pkByKey.put(row.getString("FID") + "-" + row.getString("FENTRYID"), pk);
                        }
                        custParams[0] = new SqlParameter("FID", Types.BIGINT, pk);

                        // The number is the customer number, or a fixed prefix when it is null,
                        // plus the first two hex characters of a random UUID, which gives 256
                        // possible suffixes per customer number.
                        custParams[1] = new SqlParameter("FNUMBER",Types.NVARCHAR,  row.getString("FNUMBER") == null ? "examplesoft" + String.valueOf(UUID.randomUUID()).substring(0,2): row.getString("FNUMBER") + String.valueOf(UUID.randomUUID()).substring(0,2));

                        custParams[2] = new SqlParameter("FCUSTOMERID", Types.BIGINT, row.get("FID") == null ? 0 : row.get("FID"));

                        // The default flag is copied from the entry's FISDEFAULT, or "0" when it
                        // is null.
                        custParams[3] = new SqlParameter("FDEFAULT", Types.NVARCHAR, row.getString("FISDEFAULT") == null ? "0" : row.getString("FISDEFAULT"));

                        custParams[4] = new SqlParameter("FCREATETIME", Types.DATE, new Date());

                        custParams[5] = new SqlParameter("FMODIFYTIME", Types.DATE, new Date());

                        custParams[6] = new SqlParameter("FSTATUS", Types.NVARCHAR, "C");

                        custParams[7] = new SqlParameter("FENABLE", Types.NVARCHAR, "1");

                        custParams[8] = new SqlParameter("FINVALID", Types.CHAR, "0");

                        // FISCUSTOMERADD "1" is what the existing-customer query matches, so a
                        // later run skips this customer.
                        custParams[9] = new SqlParameter("FISCUSTOMERADD", Types.CHAR, "1");

                        // The text is the entry's language-row name followed directly by its
                        // address, with a single space in place of either when it is null; for
                        // example, "Depot" and "5 Main St" give "Depot5 Main St".
                        custParams[10] = new SqlParameter("FDETAILADDRESS", Types.NVARCHAR, (row.getString("NAME") == null ? " " : row.getString("NAME") )+(row.getString("FADDRESS") == null ? " ":row.getString("FADDRESS")));

//客户与地址关联实体数据
                        deleteSupplierParams[0] = new SqlParameter("FCUSTOMERID", Types.NVARCHAR, row.get("FID") == null ? "0" : row.getString("FID"));
                        // Both deletes match the customer id, as text for supplier addresses and
                        // as a number for links. A pair is queued for every zh_CN row, so a
                        // customer with several entries gets repeated identical deletes.
                        deleteAddrParams[0] = new SqlParameter("FID", Types.BIGINT,row.get("FID") == null ? 0 : row.get("FID"));
                        entryParams[0] = new SqlParameter("FENTRYID", Types.BIGINT,row.get("FENTRYID"));
                        entryParams[1] = new SqlParameter("FID", Types.BIGINT, row.get("FID") == null ? 0 : row.get("FID"));
                        // Every link row gets sequence 1 and points at address id pk, while
                        // FENTRYID and FID are copied from the source customer address entry.
                        entryParams[2] = new SqlParameter("FSEQ", Types.INTEGER,1);
                        entryParams[3] = new SqlParameter("FCUSTOMERADDRESS", Types.BIGINT, pk);
//sql拼装
                        deleteSupplierAddrs.add(new SqlObject("DELETE FROM T_BD_SUPPLIERADDRESS WHERE FCUSTOMERID =?",
                                deleteSupplierParams));
                        deleteCustomerAdds.add(new SqlObject("DELETE FROM T_BD_CUSTOMERADD WHERE FID =?",
                                deleteAddrParams));

                        insertSupplierAddrs.add(new SqlObject(
                                "INSERT INTO t_bd_supplieraddress(FID,FNUMBER,FCUSTOMERID,FDEFAULT,FCREATETIME,FMODIFYTIME,FSTATUS,FENABLE,FINVALID,FISCUSTOMERADD,FDETAILADDRESS) "
                                        + "VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                                custParams));
                        insertCustomerAdds.add(new SqlObject(
                                "INSERT INTO t_bd_customeradd(FENTRYID,FID,FSEQ,FCUSTOMERADDRESS) "
                                        + "VALUES(?,?,?,?)",
                                entryParams));

                    }
                    //多语言 id相同不能添加
                    langParams[0] = new SqlParameter("FPKID", Types.NVARCHAR,row.getString("FPKID"));
                    //首次或遇到新的客户地址分录时生成新的id
                    if(generatedId == 0 || (pkByKey!=null && pkByKey.values().contains(generatedId) && pkByKey.get(row.getString("FID") + "-" + row.getString("FENTRYID")) == null)){
                        // This runs for every row, whether migrated or not. Because generatedId is
                        // always a value in the map, a new id is generated on the first row or
                        // when this entry has no id yet. That happens when a non-zh_CN row comes
                        // before its entry's zh_CN row. The map is then replaced by one holding
                        // only this entry, and the zh_CN row later reuses the id.
                        generatedId = DBServiceHelper.genGlobalLongId();
                        pkByKey = new HashMap<>();
                        pkByKey.put(row.getString("FID") + "-" + row.getString("FENTRYID"), generatedId);
                    }
                    // Language rows are queued for every locale, not only zh_CN, but only for
                    // customers not yet migrated.
                    if(pkByKey != null && !existingCustomerIds.contains(row.getString("FID"))){
                        // This id is the one shared with the header row of the same entry.
                        langParams[1] = new SqlParameter("FID", Types.BIGINT, pkByKey.get(row.getString("FID") + "-" + row.getString("FENTRYID")));
                        langParams[2] = new SqlParameter("FLOCALEID", Types.NVARCHAR, row.get("FLOCALEID"));
                        // FNAME fills the customer's zh_CN name into the localized resource
                        // pattern, so every language row of the customer gets the same name text.
                        langParams[3] = new SqlParameter("FNAME", Types.NVARCHAR, String.format(ResManager.loadKDString("%1$s地址","CustomerAddressDataUpgradeService_0", "bd-master-mservice",new Object[0]), row.getString("CUSNAME")));
                        langParams[4] = new SqlParameter("FDETAILADDRESS", Types.NVARCHAR,  (row.getString("NAME") == null ? " " : row.getString("NAME") )+(row.getString("FADDRESS") == null ? " ":row.getString("FADDRESS")));
//sql拼装
                        insertSupplierAddrLangs.add(new SqlObject(
                                "INSERT INTO t_bd_supplieraddress_l(FPKID,FID,FLOCALEID,FNAME,FDETAILADDRESS)"
                                        + "VALUES (?,?,?,?,?)",
                                langParams));
                        // The language row keeps the source FPKID, and the queued delete of that
                        // key clears any existing row so the insert does not hit a duplicate key.
                        deleteLangParams[0] = new SqlParameter("FPKID", Types.NVARCHAR,row.getString("FPKID"));
                        deleteSupplierAddrLangs.add(new SqlObject("DELETE FROM t_bd_supplieraddress_l WHERE FPKID =?",
                                deleteLangParams));
                    }


                }
            }
        }catch(Exception ex) {
            // A failure in the read phase returns before the transaction opens, so no statement
            // has run.
            result.setSuccess(false);
            String err = "query data field failed,errorMsgInfo：" + ex.getMessage();
            result.setErrorInfo(err);
            result.setLog(err);
            return result;
        }
        // Headers and links are deleted before the new ones are inserted, so the deletes, which
        // match by customer id, cannot remove rows added in this run. Language rows are deleted
        // and reinserted last.
        try(TXHandle txHandle = TX.requiresNew(this.getClass().getName())) {
            try {
                deleteSupplierAddrs.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
                deleteCustomerAdds.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
                insertSupplierAddrs.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
                insertCustomerAdds.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
                deleteSupplierAddrLangs.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
                insertSupplierAddrLangs.stream().forEach(s-> DB.execute(dbRoute,s.getSql(),s.getParams()));
            } catch (Throwable ex) {
                // Marking rollback undoes every statement already executed in this transaction,
                // and the early return skips the success log.
                txHandle.markRollback();
                result.setSuccess(false);
                result.setErrorInfo( "database execution failed,errorInfo" + ex.getMessage());
                result.setLog("database execution failed,errorMsgInfo" + ex.getMessage());
                return result;
            }
        }
        // This is reached only when every queued statement ran, and a query returning no rows also
        // ends here with success.
        log.info("after customer data updated.");
        result.setSuccess(true);
        result.setLog("data insert successful.");
        return result;
    }
}
