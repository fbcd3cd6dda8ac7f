package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/**
 * The transactions of a payment, restore or finish.
 */
public class NXToyBillingResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * No initializer here, so the list is null, not empty, until filled. Check for null before
         * iterating.
         */
        public List<NXToyBillingTransaction> billingTransactions;
    }

    public NXToyBillingResult() {
        super();
    }

    /**
     * Only the error form takes requestTag; the default constructor leaves it to the base.
     */
    public NXToyBillingResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}
