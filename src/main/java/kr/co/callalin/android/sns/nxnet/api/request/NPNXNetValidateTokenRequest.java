package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * Whether the session's access token is still valid.
 */
public class NPNXNetValidateTokenRequest extends NPNXNetRequest {

    private final NPNXNetSession session;

    public NPNXNetValidateTokenRequest(Context context, NPNXNetSession session) {
        // The plain result is enough. error_code 0 means the token is valid; anything else means
        // it is not, or the call failed.
        super("/oauth/validate", NPNXNetResult.class);
        this.session = session;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getAccessToken());
        return params;
    }
}
