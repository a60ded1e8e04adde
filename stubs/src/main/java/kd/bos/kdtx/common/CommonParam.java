// Stand-in for the Kingdee Cosmic platform: the parameter handed to an eventual-consistency step.
package kd.bos.kdtx.common;

import java.util.Map;

public class CommonParam {

    private final Map<String, Object> all;

    public CommonParam(Map<String, Object> all) {
        this.all = all;
    }

    public Map<String, Object> getAll() {
        return all;
    }
}
