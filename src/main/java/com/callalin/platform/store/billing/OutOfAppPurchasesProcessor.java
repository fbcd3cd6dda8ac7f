package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * Passes on the vendor's news of purchases made outside the app (a code redeemed in the store, a
 * purchase on another device) to the one registered callback, which then restores them.
 */
public class OutOfAppPurchasesProcessor {

    public interface OutOfAppPurchasesCallback {
        void onPurchasesUpdated();
    }

    private static final OutOfAppPurchasesProcessor INSTANCE = new OutOfAppPurchasesProcessor();

    private volatile OutOfAppPurchasesCallback callback;

    public static OutOfAppPurchasesProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier callback. With null, later news is only logged.
     */
    public void setCallback(OutOfAppPurchasesCallback callback) {
        this.callback = callback;
    }

    public void onUpdated() {
        // Read once, so the null check and the call use the same callback even if it is replaced
        // in between.
        OutOfAppPurchasesCallback current = callback;
        ToyLog.d("Out of app purchases updated. callback:" + current);
        if (current != null) {
            current.onPurchasesUpdated();
        }
    }
}
