/*
 * Supplies the form ids for the bill-parameter upgrade that BaseDataUpService runs. Of the sixteen
 * listed form numbers, only those that the metadata store on the sys.meta route actually holds are
 * returned, so the parent writes parameters only for forms that exist.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BaseDataSbdUpgradeService extends BaseDataUpService {
    private static final Log log = LogFactory.getLog(BaseDataSbdUpgradeService.class);
    private static final String SYS_META = "sys.meta";
    private static final String FNUMBER = "fnumber";
    /**
     * Candidate form numbers, also bound by position as the query arguments, one per placeholder.
     */
    private static final String[] params = new String[]{"bd_auxproperty", "bd_biztype", "bd_invstatus", "bd_invtype", "bd_location", "bd_logisticcomp", "bd_lotcodeitem", "bd_lotcoderule", "bd_materialinventoryinfo", "bd_materialpurchaseinfo", "bd_materialsalinfo", "bd_operatorgroup", "bd_paycondition", "bd_transceivertype", "bd_reccondition", "bd_warehouse"};

    @Override
    protected String[] getParam() {
        List<String> par = new ArrayList<>(1);
        // Adds one ? per candidate, joined by commas; for example, three entries give ?,?,? inside
        // in(...).
        StringJoiner sqlParams = new StringJoiner(",");
        for (int i = 0; i < params.length; i++) {
            sqlParams.add("?");
        }

        String sql = "select fnumber from t_meta_entitydesign where fnumber in(" + sqlParams + ")";
        DBRoute dbRoute = new DBRoute(SYS_META);

        try (DataSet ds = DB.queryDataSet("BaseDataUpgradeService.getParam", dbRoute, sql, params)) {
            Iterator<Row> iterator = ds.iterator();

            while(iterator.hasNext()) {
                Row row = iterator.next();
                String fnumber = row.getString(FNUMBER);
                // Skips rows with a null fnumber, so the returned array holds no nulls.
                if (fnumber != null) {
                    par.add(fnumber);
                }
            }
        } catch (Throwable e) {
            // Logs any query failure and rethrows it as KDBizException, so the caller never gets a
            // partial list.
            log.error("query data field failed,errorMsgInfo: ", e);
            throw new KDBizException("query data field failed,errorMsgInfo: " + e.getMessage());
        }

        return par.toArray(new String[par.size()]);
    }
}
