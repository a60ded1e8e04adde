// Stand-in for the Kingdee Cosmic platform: string checks.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
