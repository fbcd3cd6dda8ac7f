package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of storing the player's game meta info (NXPGames.setMetaInfo).
 */
public class NXPGameMetaInfoResult extends NXToyResult {

    /**
     * Has no payload of its own: the error code alone tells success or failure.
     */
    public NXPGameMetaInfoResult() {
    }

    public NXPGameMetaInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPGameMetaInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
