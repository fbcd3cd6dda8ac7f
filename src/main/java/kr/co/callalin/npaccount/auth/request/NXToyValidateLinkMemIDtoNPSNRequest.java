package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the service's member may be linked to the signed-in user: INVALID_NPSN when it is linked to another user.
 */
public class NXToyValidateLinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/validateLinkMemIDtoNPSN.nx";

    /**
     * Asks from the member's side; NXToyValidateNPSNtoLinkMemIDRequest asks the reverse. Since the
     * answer is the base NXToyResult, INVALID_NPSN can only come as its error code.
     */
    public NXToyValidateLinkMemIDtoNPSNRequest(int loginType, String memID) {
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
