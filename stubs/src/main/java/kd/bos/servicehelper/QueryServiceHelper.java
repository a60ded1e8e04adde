// Stand-in for the Kingdee Cosmic platform: queries on the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !EntityStore.query(entity, filters, null).isEmpty();
    }
}
