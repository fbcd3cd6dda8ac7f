package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * Exchanges the ticket of a sign-in (in the NX.net info) for the user's tokens.
 */
public class NPNXNetGetTokenRequest extends NPNXNetRequest {

    private final NPNXNetSession session;
    private NPNXNetInfo nxNetInfo;

    public NPNXNetGetTokenRequest(Context context, NPNXNetSession session) {
        super("/oauth/token", NPNXNetGetTokenResult.class);
        this.session = session;
    }

    /**
     * Must be set before execAsync. Without it getParams throws, and the call answers error 999.
     */
    public void setNxNetInfo(NPNXNetInfo nxNetInfo) {
        this.nxNetInfo = nxNetInfo;
    }

    /** NX.net gives the token's lifetime; the session keeps when it expires. */
    @Override
    protected void onSuccess(NPNXNetResult result) {
        NPNXNetGetTokenResult tokenResult = (NPNXNetGetTokenResult) result;
        // Turns the lifetime in seconds into an expiry in epoch seconds. For example, 3600 at
        // 1,700,000,000 gives 1,700,003,600. This runs only for error_code 0.
        tokenResult.expires_in += System.currentTimeMillis() / 1000;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", nxNetInfo.getProductId());
        params.put("secret_key", nxNetInfo.getSecretKey());
        params.put("redirect_uri", nxNetInfo.getRedirectUri());
        params.put("ticket", nxNetInfo.getTicket());
        return params;
    }
}
