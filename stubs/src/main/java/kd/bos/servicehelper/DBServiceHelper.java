// Stand-in for the Kingdee Cosmic platform: unique ids.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DB.genGlobalLongIds(1)[0];
    }
}
