package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlinks the service's member (for Kakao its member key) from the signed-in user.
 */
public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/unlinkMemIDtoNPSN.nx";

    /**
     * For Kakao, memID is the member key, not the player id that NXToyLinkKakaoIDtoNPSNRequest
     * sends as memID. For other services it is the service's member id.
     */
    public NXToyUnlinkMemIDtoNPSNRequest(int loginType, String memID) {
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
