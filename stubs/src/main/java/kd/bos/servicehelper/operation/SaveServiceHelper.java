// Stand-in for the Kingdee Cosmic platform: saves entity data into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {

    /** Stores the objects, giving an id to those without. */
    public static DynamicObject[] save(DynamicObject[] objects) {
        EntityStore.save(objects);
        return objects;
    }

    /** Stores existing objects. */
    public static void update(DynamicObject[] objects) {
        EntityStore.save(objects);
    }
}
