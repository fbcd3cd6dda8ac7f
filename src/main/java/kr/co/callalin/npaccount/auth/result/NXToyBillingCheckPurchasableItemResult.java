package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem;

/**
 * Whether the user may still buy an item.
 */
public class NXToyBillingCheckPurchasableItemResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * item has no initializer, so it is null in a result made by either constructor until it
         * is filled.
         */
        public NXToyBillingStoreItem item;
    }

    public NXToyBillingCheckPurchasableItemResult() {
        super();
    }

    public NXToyBillingCheckPurchasableItemResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
