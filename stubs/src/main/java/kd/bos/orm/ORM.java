// Stand-in for the Kingdee Cosmic platform: queries over the in-memory entity store as DataSets.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** A DataSet whose rows hold the selected fields of the objects that meet the filters. */
    public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : EntityStore.query(entity, filters, null)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : fields.split(",")) {
                // A dotted path gives null here; the platform follows references.
                Object value = object.get(field.trim());
                values.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
