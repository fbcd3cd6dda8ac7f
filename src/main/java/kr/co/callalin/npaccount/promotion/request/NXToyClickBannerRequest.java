package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game server that the user clicked a banner (sn), on its image (0) or its button (1).
 */
public class NXToyClickBannerRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/clickBanner";

    /**
     * clickType is sent as given, 0 for the image and 1 for the button. No other value is rejected
     * here.
     */
    public NXToyClickBannerRequest(int sn, int clickType) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("sn", sn);
        body.put("clickType", clickType);
        setMessageBody(body);
    }
}
