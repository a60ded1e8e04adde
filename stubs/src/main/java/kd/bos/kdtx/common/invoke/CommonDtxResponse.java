// Stand-in for the Kingdee Cosmic platform: a response of named values.
package kd.bos.kdtx.common.invoke;

public class CommonDtxResponse extends DtxResponse {

    private static final long serialVersionUID = 1L;
}
