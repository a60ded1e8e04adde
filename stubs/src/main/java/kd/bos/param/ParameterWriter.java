// Stand-in for the Kingdee Cosmic platform: bill parameters, merged into t_bas_billparameter (fformid, fdata as JSON).
package kd.bos.param;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ParameterWriter {

    public static void saveBillParameter(String formId, Map<String, Object> parameters) {
        DBRoute route = DBRoute.of("sys");
        String old = null;
        try (DataSet ds = DB.queryDataSet("ParameterWriter", route,
                "select fdata from t_bas_billparameter where fformid=?", new Object[] { formId })) {
            if (ds.hasNext()) {
                old = ds.next().getString("fdata");
            }
        }
        JSONObject data = old == null ? new JSONObject() : JSON.parseObject(old);
        data.putAll(parameters);
        String sql = old == null ? "insert into t_bas_billparameter (fdata, fformid) values (?, ?)"
                : "update t_bas_billparameter set fdata=? where fformid=?";
        DB.execute(route, sql, new Object[] { data.toJSONString(), formId });
    }
}
