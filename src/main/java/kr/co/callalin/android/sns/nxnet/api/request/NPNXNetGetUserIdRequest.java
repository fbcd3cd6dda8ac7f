package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;

/**
 * The id and number of the session's user.
 */
public class NPNXNetGetUserIdRequest extends NPNXNetRequest {

    private final NPNXNetSession session;

    /**
     * The access token is read from the session when the call runs, so the token the session holds
     * at that moment is the one sent.
     */
    public NPNXNetGetUserIdRequest(Context context, NPNXNetSession session) {
        super("/user/id", NPNXNetGetUserIdResult.class);
        this.session = session;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", session.getAccessToken());
        return params;
    }
}
