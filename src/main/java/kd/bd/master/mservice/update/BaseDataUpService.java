/*
 * Runs a bill-parameter upgrade before an upgrade SQL file executes. A subclass supplies form ids
 * through getParam, and the method reads which of them already have a row in t_bas_billparameter
 * on the given database route. It then saves, for each id, a parameter set with searchtype 1,
 * adding maxreturndata 1000 only where no stored data was found. The base getParam yields no ids,
 * so this class on its own changes nothing.
 */
package kd.bd.master.mservice.update;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterWriter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class BaseDataUpService implements IUpgradeService {
    private static final Log log = LogFactory.getLog(BaseDataUpService.class);
    private static final String F_FORMID = "fformid";
    private static final String F_DATA = "fdata";
    private static final String F_MAXRETURNDATA = "maxreturndata";
    private static final String F_SEARCHTYPE = "searchtype";

    /**
     * Only dbKey is read, to pick the route; the version, iteration and file name are ignored. An
     * exception from getParam is not caught here and leaves this method.
     */
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        StringBuilder stringBuilder = new StringBuilder();
        String[] params = this.getParam();
        // nothing to update when no form ids are available
        if (params.length == 0) {
            return result;
        }

        for(int i = 0; i < params.length; ++i) {
            stringBuilder.append("?,");
        }

        // Drops the trailing comma, so two ids turn ?,?, into ?,?; the early return on an empty
        // array keeps this from running on an empty builder.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String sql = "select fformid,fdata from t_bas_billparameter where fformid in(" + stringBuilder + ")";
        DBRoute dbRoute = new DBRoute(dbKey);

        Map<String, Object> returnData = null;
        try (DataSet ds = DB.queryDataSet("BaseDataSbdUpgradeService.beforeExecuteSqlWithResult", dbRoute, sql, params)) {
            returnData = new HashMap<>(18);
            for (Row row : ds) {
                String formid = row.getString(F_FORMID);
                String fdata = row.getString(F_DATA);
                // Maps each form id that already has a row to its stored data; ids with no row
                // stay unmapped.
                returnData.put(formid, fdata);
            }
        } catch (Throwable e) {
            // A failed read returns early with success false and puts the message in both the
            // error info and the log, so no parameter is saved.
            result.setSuccess(false);
            log.error("query data field failed,errorMsgInfo: ", e);
            String err = "query data field failed,errorMsgInfo：" + e.getMessage();
            result.setErrorInfo(err);
            result.setLog(err);
            return result;
        }

        Map<String, Object> searchAndMax = new HashMap<>(params.length);

        for(int i = 0; i < params.length; ++i) {
            // The same map is reused for every id, so it is cleared first to keep the
            // maxreturndata of one id from reaching the next.
            searchAndMax.clear();
            searchAndMax.put(F_SEARCHTYPE, 1);
            // Null both when the form has no row and when its fdata is null; only then is the 1000
            // limit added.
            if (returnData.get(params[i]) == null) {
                searchAndMax.put(F_MAXRETURNDATA, 1000);
            }

            ParameterWriter.saveBillParameter(params[i], searchAndMax);
        }

        return result;
    }

    protected String[] getParam() {
        return new String[0];
    }
}
