package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * A new access token for the session's refresh token.
 */
public class NPNXNetRefreshTokenRequest extends NPNXNetRequest {

    private final NPNXNetSession session;
    private NPNXNetInfo nxNetInfo;

    public NPNXNetRefreshTokenRequest(Context context, NPNXNetSession session) {
        super("/oauth/refresh", NPNXNetRefreshTokenResult.class);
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
        NPNXNetRefreshTokenResult tokenResult = (NPNXNetRefreshTokenResult) result;
        // Seconds of lifetime become the expiry in epoch seconds. For example, 7200 at
        // 1,700,000,000 gives 1,700,007,200. This runs only for error_code 0.
        tokenResult.expires_in += System.currentTimeMillis() / 1000;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", nxNetInfo.getProductId());
        params.put("secret_key", nxNetInfo.getSecretKey());
        params.put("refresh_token", session.getRefreshToken());
        return params;
    }
}
