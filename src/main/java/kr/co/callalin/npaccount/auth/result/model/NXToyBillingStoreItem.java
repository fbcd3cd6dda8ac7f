package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A store item by its code, and whether the user may buy it.
 */
public class NXToyBillingStoreItem extends NXClassInfo {
    public boolean isPurchasable;
    public String itemCode;
}
