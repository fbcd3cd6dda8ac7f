package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The advertising id lookup's result: the id and whether the user limits ad tracking.
 */
public class NXToyAdIdResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String adId;
        /**
         * Starts false, and adId starts null, until the lookup fills them.
         */
        public boolean isLimitAdTrackingEnabled;
    }
}
