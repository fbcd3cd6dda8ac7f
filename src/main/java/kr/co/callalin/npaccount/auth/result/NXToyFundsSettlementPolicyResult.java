package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The game server's answer to a birthday for a funds-settlement purchase: isSubscription 1 lets
 * the user buy after confirming the item; 0 or 2 first needs a guardian's consent (a minor).
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    /**
     * Created up front, so result is not null before the answer is read.
     */
    public Result result = new Result();

    public static class Result {
        public int isSubscription;
    }
}
