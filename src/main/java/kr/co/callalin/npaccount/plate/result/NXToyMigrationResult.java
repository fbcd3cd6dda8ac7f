package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A backup code, or the account a restored code belongs to.
 */
public class NXToyMigrationResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Filled for PATH_CODE; npsn and npToken are filled for PATH_RESTORE.
         */
        public String code;
        public long npsn;
        public String npToken;
    }
}
