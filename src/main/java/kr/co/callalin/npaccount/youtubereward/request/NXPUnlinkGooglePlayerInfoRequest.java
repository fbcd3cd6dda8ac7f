package kr.co.callalin.npaccount.youtubereward.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlinks the Play Games player from the signed-in account.
 */
public class NXPUnlinkGooglePlayerInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/unlinkGooglePlayerInfo.nx";

    public NXPUnlinkGooglePlayerInfoRequest(String playerId, String packageName) {
        super.setHttpPath(PATH);
        // A plain NXToyResult: the answer carries only the error code and text, with no result
        // data.
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("packageName", packageName);
        setMessageBody(body);
    }
}
