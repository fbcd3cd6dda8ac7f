package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

/**
 * The vendor's purchase of the issued stamp, with the payload the server gave. The user giving up
 * cancels the stamp on the server; any other vendor failure fails the order.
 */
class OrderVendorPurchaseState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor purchase");

        // An activity set for debugging takes the place of the caller's.
        Activity activity = NexonStore.getActivityForDebug() != null ? NexonStore.getActivityForDebug() : order.getActivity();

        // The server's payload and the encrypted user id go to the vendor along with the purchase.
        VendorHolder.getInstance().getVendorInterface().purchaseProduct(activity, transaction.getProductId(), transaction.getPayload(),
                transaction.getEncryptedUserId(), new VendorInterface.IABPurchaseCallback() {
            @Override
            public void onSuccess(PurchaseInterface purchase) {
                // Purchase id and data are stored before the state changes, so the next step finds
                // them set.
                transaction.setPurchaseId(purchase.getPurchaseId());
                transaction.setPurchaseData(purchase.getPurchaseData());
                transaction.setState(Transaction.State.VendorPurchased);
                order.setOrderState(new OrderPurchaseState());
            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                // The error is set before branching, so the cancel step also sees the vendor's
                // cause.
                transaction.setError(errorCode);
                // Only a user cancel cancels the stamp on the server; every other code fails the
                // order.
                if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                    order.setOrderState(new OrderCancelState());
                } else {
                    order.setOrderState(new OrderFailState());
                }
            }
        });
    }
}
