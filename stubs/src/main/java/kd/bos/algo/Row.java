// Stand-in for the Kingdee Cosmic platform: one row of a DataSet; column names in any case.
package kd.bos.algo;

import java.util.HashMap;
import java.util.Map;

public class Row {

    private final Map<String, Object> values = new HashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((name, value) -> this.values.put(name.toLowerCase(), value));
    }

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
