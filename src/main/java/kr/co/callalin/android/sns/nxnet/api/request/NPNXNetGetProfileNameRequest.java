package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * The profile name of the session's user.
 */
public class NPNXNetGetProfileNameRequest extends NPNXNetRequest {

    private final NPNXNetSession session;

    /**
     * The context is not kept. The access token is read from the session when the call runs, not
     * when the request is built.
     */
    public NPNXNetGetProfileNameRequest(Context context, NPNXNetSession session) {
        super("/user/profile", NPNXNetGetProfileNameResult.class);
        this.session = session;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getAccessToken());
        return params;
    }
}
