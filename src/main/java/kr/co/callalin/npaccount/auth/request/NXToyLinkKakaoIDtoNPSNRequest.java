package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the Kakao player to the signed-in user (moving it from another user it was linked to).
 */
public class NXToyLinkKakaoIDtoNPSNRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/linkKakaoIDtoNPSN.nx";

    public NXToyLinkKakaoIDtoNPSNRequest(int loginType, String playerId, String memberKey) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("loginType", loginType);
        // playerId is sent under the key "memID", the key the unlink and validate requests use for
        // the service's member. For Kakao, the unlink request takes the member key as its memID.
        body.put("memID", playerId);
        body.put("memberKey", memberKey);
        setMessageBody(body);
    }
}
