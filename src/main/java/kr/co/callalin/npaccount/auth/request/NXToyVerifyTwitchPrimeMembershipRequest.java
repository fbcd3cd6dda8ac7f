package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/**
 * Whether the Amazon account of the token has Prime.
 */
public class NXToyVerifyTwitchPrimeMembershipRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/verifyTwitchPrimeMembership.nx";

    /**
     * The answer's isPrimeMember is a primitive that starts false. A result built with the error
     * constructor therefore also reads false, so check the error code before reading it.
     */
    public NXToyVerifyTwitchPrimeMembershipRequest(String accessToken, String clientId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPToyTwitchPrimeMembershipResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("accessToken", accessToken);
        body.put("clientId", clientId);
        setMessageBody(body);
    }
}
