package kr.co.callalin.npaccount.youtubereward.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.youtubereward.result.NXPGetYoutubeRewardEventInfosResult;

/**
 * The game's running YouTube reward events and their products.
 */
public class NXPGetYoutubeRewardEventInfosRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getYoutubeRewardEventInfos.nx";

    public NXPGetYoutubeRewardEventInfosRequest(String packageName) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPGetYoutubeRewardEventInfosResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // packageName picks the game whose events are listed.
        body.put("packageName", packageName);
        setMessageBody(body);
    }
}
