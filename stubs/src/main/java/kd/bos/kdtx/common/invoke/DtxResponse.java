// Stand-in for the Kingdee Cosmic platform: the response of an eventual-consistency step.
package kd.bos.kdtx.common.invoke;

import java.util.HashMap;

public class DtxResponse extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
