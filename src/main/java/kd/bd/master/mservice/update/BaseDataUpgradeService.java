/*
 * Supplies the parent bill-parameter upgrade with form ids for thirteen address, business partner,
 * customer, supplier, material and product base-data forms. Only those whose entity design is
 * present in the sys.meta metadata store are returned.
 */
package kd.bd.master.mservice.update;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BaseDataUpgradeService extends BaseDataUpService {

  private static final Log log = LogFactory.getLog(BaseDataUpgradeService.class);
  private static final String SYS_META = "sys.meta";
  private static final String FNUMBER = "fnumber";
  private static final String[] params = {"bd_address", "bd_bizpartner", "bd_customer",
      "bd_customergroup", "bd_customergroupstandard", "bd_supplier", "bd_suppliergroup",
      "bd_suppliergroupstandard", "bd_material", "bd_materialgroup", "bd_materialgroupstandard",
      "bd_productgroup", "bd_productsummary"};


  @Override
  protected String[] getParam() {
    List<String> par = new ArrayList<>(1);
    // Builds one placeholder per listed form, so the array binds by position as the in(...)
    // arguments.
    StringJoiner sqlParams = new StringJoiner(",");
    for (int i = 0; i < params.length; i++) {
      sqlParams.add("?");
    }
    String sql = "select fnumber from t_meta_entitydesign where fnumber in(" + sqlParams + ")";
    DBRoute dbRoute = new DBRoute(SYS_META);
    try (DataSet ds = DB.queryDataSet("BaseDataUpgradeService.getParam", dbRoute, sql, params)) {
      for (Row row : ds) {
        String fnumber = row.getString(FNUMBER);
        // Keeps only non-null numbers found in the metadata table, dropping forms with no design;
        // an empty result makes the parent skip its upgrade.
        if (fnumber != null) {
          par.add(fnumber);
        }
      }
    } catch (Throwable t) {
      // Logs failures and rethrows them as KDBizException, which passes out of the parent's
      // upgrade method.
      log.error("query data field failed,errorMsgInfo: ", t);
      throw new KDBizException("query data field failed,errorMsgInfo: " + t.getMessage());
    }
    return par.toArray(new String[par.size()]);
  }

}
