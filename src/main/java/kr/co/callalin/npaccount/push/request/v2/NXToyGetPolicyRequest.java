package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;

/**
 * The signed-in player's push policies, from the push server.
 */
public class NXToyGetPolicyRequest extends NXToyPushRequest {
    /**
     * NXToyPostPolicyRequest posts to this same path, so only the method tells reading from
     * setting.
     */
    public static final String PATH = "/v2/policy";

    public NXToyGetPolicyRequest() {
        // The session is read when the request is built, so the request carries the player signed
        // in at that time. After a new sign-in, build a new request.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        setMethod(NXToyRequestMethod.GET);
        setHttpPath(PATH);
        setUserHeader(session.getNpsn(), session.getNptoken());
        setResultClass(NXToyGetPolicyResult.class);
    }
}
