// Stand-in for the Kingdee Cosmic platform: the base-data control cache; clearing it is logged.
package kd.bos.basedata.cache;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BaseDataCtrlCacheMrg {

    private static final Log log = LogFactory.getLog(BaseDataCtrlCacheMrg.class);

    public static String getType4BaseDataCtrlPlugin() {
        return "basedatactrlplugin";
    }

    public static void clearCache(String type, String... entities) {
        log.info("clear cache " + type + " of " + Arrays.toString(entities));
    }
}
