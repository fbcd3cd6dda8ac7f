package kr.co.callalin.android.sns.nxnet.api.request;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;

/**
 * Gets every result, errors included. A call that got no answer gives error_code 999.
 */
public interface NPNXNetRequestListener {
    /** On the main thread; error_code 0 on success, else NX.net's code. */
    void onComplete(NPNXNetResult result);
}
