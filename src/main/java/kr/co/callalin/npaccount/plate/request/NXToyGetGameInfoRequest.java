package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/**
 * Asks the game server for the game's rating information (the plate's game-info item).
 */
public class NXToyGetGameInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getGameInfo";

    public NXToyGetGameInfoRequest() {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyGameInfoResult.class);
        // Both the request and the answer use AES.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // An empty body is still sent, encrypted like the rest.
        setMessageBody(new HashMap<String, Object>());
    }
}
