package com.callalin.platform.store.billing;

/**
 * Issues a stamp for a purchase the vendor already made (a promotion): the purchase is then
 * verified at once.
 */
class OrderPromotionIssueState extends OrderIssueState {

    @Override
    protected OrderState getNextOrderState() {
        return new OrderPurchaseState();
    }

    @Override
    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorPurchased;
    }

    @Override
    protected String getIssueType() {
        return ISSUE_TYPE_PROMOTION;
    }
}
