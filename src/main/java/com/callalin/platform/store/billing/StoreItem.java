package com.callalin.platform.store.billing;

/**
 * The store server's answer whether the user may still buy an item.
 */
public class StoreItem {
    private final String itemCode;
    private final boolean purchasable;

    /**
     * Immutable; purchasable false means this user has reached the item's purchase limit.
     */
    public StoreItem(String itemCode, boolean purchasable) {
        this.itemCode = itemCode;
        this.purchasable = purchasable;
    }

    public String getItemCode() {
        return itemCode;
    }

    public boolean isPurchasable() {
        return purchasable;
    }
}
