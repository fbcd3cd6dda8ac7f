package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

/**
 * The Twitch Prime offers of the game (its Amazon game id).
 */
public class NXToyGetTwitchPrimeOffersRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getTwitchPrimeOffers.nx";

    /**
     * gameId is the game's Amazon game id. The answer is NXPToyTwitchPrimeOffersResult, whose
     * offers list starts empty, not null.
     */
    public NXToyGetTwitchPrimeOffersRequest(String gameId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPToyTwitchPrimeOffersResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("gameId", gameId);
        setMessageBody(body);
    }
}
