package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The member SN of a membership account (NXToyGetNexonSNBy...Request).
 */
public class NXToyNexonSNResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long nexonSN;
        /**
         * Text form beside the long; the by-membership-id answer sends the SN only as text.
         */
        public String nexonSNString;
        public String memSNUuid;
    }
}
