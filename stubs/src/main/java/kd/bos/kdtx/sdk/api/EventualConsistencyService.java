// Stand-in for the Kingdee Cosmic platform: a step of an eventual-consistency transaction.
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

    public abstract DtxResponse execute(Object param, Object lastParam) throws Exception;
}
