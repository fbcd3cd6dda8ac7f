package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The member SN (as a string) of the membership linked to a provider's account.
 */
public class NXToyGetNexonSNByMembershipIdResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Text, not a number; NXToyNexonSNResult also gives the SN as a long.
         */
        public String nexonSN;
        public String memSNUuid;
    }
}
