package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What the player did on the plate: the item's code (NPPlateCodes), for the game to act on.
 */
public class NXToyPlateResult extends NXToyResult {
    /**
     * Starts non-null, so code can be set without a check.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String code;
    }
}
