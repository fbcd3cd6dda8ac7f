package com.callalin.platform.store.vendor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: product details by id and the owned purchases.
 */
public class Inventory {
    /**
     * Ids are whatever getSku returns; a later details object with the same id replaces the
     * earlier one.
     */
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Collection<SkuDetails> getAllSkuDetails() {
        // This is the live view of the map, so details added later show up in it.
        return skuMap.values();
    }

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers cannot add to or remove from the inventory's own list.
        return new ArrayList<>(purchases);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
