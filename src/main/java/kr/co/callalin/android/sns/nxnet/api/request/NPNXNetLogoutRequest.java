package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * Signs the session's access token out.
 */
public class NPNXNetLogoutRequest extends NPNXNetRequest {

    private final NPNXNetSession session;

    /**
     * The access token is read when the call runs. This request only signs it out at NX.net and
     * leaves the session unchanged.
     */
    public NPNXNetLogoutRequest(Context context, NPNXNetSession session) {
        super("/oauth/logout", NPNXNetResult.class);
        this.session = session;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getAccessToken());
        return params;
    }
}
