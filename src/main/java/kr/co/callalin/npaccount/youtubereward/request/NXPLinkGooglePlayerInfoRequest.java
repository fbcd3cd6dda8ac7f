package kr.co.callalin.npaccount.youtubereward.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.youtubereward.result.NXPLinkGooglePlayerInfoResult;

/**
 * Links the Play Games player (proved by its OAuth access token) to the signed-in account.
 */
public class NXPLinkGooglePlayerInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/linkGooglePlayerInfo.nx";

    /**
     * linkType takes an NXPYoutubeRewardLinkType rawValue, e.g. 0 for Auto. accessToken is the
     * Play Games player's OAuth access token.
     */
    public NXPLinkGooglePlayerInfoRequest(String playerId, String packageName, String accessToken, int linkType) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPLinkGooglePlayerInfoResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("packageName", packageName);
        body.put("accessToken", accessToken);
        // The int is boxed to an Integer in the body map.
        body.put("linkType", linkType);
        setMessageBody(body);
    }
}
