// Stand-in for the Kingdee Cosmic platform: a filter on entity data, tested by the in-memory store.
// "=", "in", ">" and "like" (with %); a dotted path follows a reference; a reference compares by its key.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** Whether the object meets this filter and all joined to it. */
    public boolean test(DynamicObject object) {
        String actual = key(valueOf(object, property));
        boolean met = actual != null && compare(actual);
        for (QFilter filter : ands) {
            met &= filter.test(object);
        }
        return met;
    }

    private boolean compare(String actual) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return actual.equals(key(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                return values.stream().anyMatch(v -> actual.equals(key(v)));
            case ">":
                return new BigDecimal(actual).compareTo(new BigDecimal(key(value))) > 0;
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.matches(regex, actual);
            default:
                throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private static Object valueOf(DynamicObject object, String path) {
        Object current = object;
        for (String name : path.split("\\.")) {
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).get(name);
            } else if (!"id".equals(name)) {
                return null;
            }
        }
        return current;
    }

    /** The form a value compares in: a reference by its key, true and false as 1 and 0, "1" equal to 1L. */
    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }
}
