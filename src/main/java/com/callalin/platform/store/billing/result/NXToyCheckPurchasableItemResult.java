package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The server's answer on whether the given item code may be bought.
 */
public class NXToyCheckPurchasableItemResult extends NXToyResult {
    public String item_code;
    public boolean is_purchasable;
}
