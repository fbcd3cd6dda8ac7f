package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

/**
 * Asks the game server for the full-screen banners to show the user now.
 */
public class NXToyGetBannerListRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getBannerList";

    public NXToyGetBannerListRequest() {
        super.setHttpPath(PATH);
        // The answer is read as NXToyBannerListResult.
        super.setResultClass(NXToyBannerListResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // The call takes no parameters, but the body is still set, as an empty map rather than
        // left unset.
        setMessageBody(new HashMap<String, Object>());
    }
}
