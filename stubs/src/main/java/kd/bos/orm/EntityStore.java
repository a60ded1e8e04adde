// Stand-in for the Kingdee Cosmic platform: the in-memory store of entity data, by entity number.
// Loads hand out copies: a change lasts once it is saved.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class EntityStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    private static Map<String, DynamicObject> of(String entity) {
        return ENTITIES.computeIfAbsent(entity, name -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Copies of the objects that meet all filters, in orderBy order ("createtime desc, number"). */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : new ArrayList<>(of(entity).values())) {
            boolean met = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                met &= filter == null || filter.test(object);
            }
            if (met) {
                found.add(object.copy());
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.trim().split("\\s*,\\s*")) {
                String[] words = part.split("\\s+");
                Comparator<DynamicObject> byField = Comparator.comparing(o -> (Comparable<Object>) o.get(words[0]),
                        Comparator.nullsLast(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    byField = byField.reversed();
                }
                order = order == null ? byField : order.thenComparing(byField);
            }
            found.sort(order);
        }
        return found;
    }

    /** Stores copies of the objects, giving an id to those without. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null || "0".equals(object.getPkValue().toString())) {
                object.set("id", DB.genGlobalLongIds(1)[0]);
            }
            of(object.getEntityName()).put(object.getPkValue().toString(), object.copy());
        }
    }

    /** Removes the objects that meet the filters; answers how many. */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = query(entity, filters, null);
        found.forEach(object -> of(entity).remove(object.getPkValue().toString()));
        return found.size();
    }
}
