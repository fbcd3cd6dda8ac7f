package kr.co.callalin.npaccount.youtubereward.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.youtubereward.result.NXPGetGooglePlayerInfoResult;

/**
 * The Play Games player linked to the signed-in account.
 */
public class NXPGetGooglePlayerInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getGooglePlayerInfo.nx";

    public NXPGetGooglePlayerInfoRequest() {
        super.setHttpPath(PATH);
        super.setResultClass(NXPGetGooglePlayerInfoResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // An empty map is set as the body rather than none. The player comes from the signed-in
        // account.
        setMessageBody(new HashMap<String, Object>());
    }
}
