package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the signed-in user is linked to the service's member: INVALID_NPSN when not.
 */
public class NXToyValidateNPSNtoLinkMemIDRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/validateNPSNtoLinkMemID.nx";

    /**
     * Same body as NXToyValidateLinkMemIDtoNPSNRequest, but the opposite question. Here
     * INVALID_NPSN means the signed-in user is not linked to this member, not that another user
     * holds it.
     */
    public NXToyValidateNPSNtoLinkMemIDRequest(int loginType, String memID) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("loginType", loginType);
        body.put("memID", memID);
        setMessageBody(body);
    }
}
