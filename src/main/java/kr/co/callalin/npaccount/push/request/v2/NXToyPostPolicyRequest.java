package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets the signed-in player's push policies on the push server (JSON: "push" the ad/night
 * policies, "kind" the game's own, each key to on/off); policies left out keep their value.
 */
public class NXToyPostPolicyRequest extends NXToyPushRequest {

    public NXToyPostPolicyRequest(Map<String, Boolean> toyPolicies, Map<String, Boolean> gamePolicies) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        setMethod(NXToyRequestMethod.POST);
        // Same path as the GET; the POST method alone makes this a write.
        setHttpPath(NXToyGetPolicyRequest.PATH);
        setUserHeader(session.getNpsn(), session.getNptoken());

        // A key missing from a map is not sent, so its policy keeps its value. For example, push
        // {"2": false} turns night pushes off and leaves ad pushes unchanged.
        Map<String, Object> body = new HashMap<>();
        body.put("push", toyPolicies);
        body.put("kind", gamePolicies);
        // Sent as UTF-8 JSON bytes, not as a map like the game-server requests.
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        // Only the error code of the answer matters; there is no data to read.
        setResultClass(NXToyResult.class);
    }
}
