package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A paid stamp and the token the game delivers (and finishes) it with.
 */
public class NXToyPurchaseResult extends NXToyResult {
    /**
     * Restore also returns a stamp_token for each stamp.
     */
    public String stamp_id;
    public String stamp_token;
}
