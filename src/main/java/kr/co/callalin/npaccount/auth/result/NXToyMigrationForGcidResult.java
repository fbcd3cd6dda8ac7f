package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user a device's code moved to this Play Games account.
 */
public class NXToyMigrationForGcidResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Spelled npsn, not npSN as in NXToyLoginResult; keep each as named.
         */
        public long npsn;
        public String npToken;
    }
}
