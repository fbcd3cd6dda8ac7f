package com.callalin.platform.store.billing;

/**
 * A purchase the vendor holds without a stamp (a promotion code): checked like a new order, then
 * issued as a promotion.
 */
class OrderPromotionVendorCheckState extends OrderVendorCheckState {

    @Override
    protected OrderState getNextOrderState() {
        return new OrderPromotionIssueState();
    }
}
