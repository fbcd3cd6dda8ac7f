package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;

/**
 * The server has the stamp paid, so the vendor's purchase is consumed (a subscription is
 * acknowledged). If that fails the purchase stays with the vendor and a restore finishes it.
 */
class OrderVendorPreConsumeState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor consume");

        VendorInterface.IABConsumeCallback callback = new VendorInterface.IABConsumeCallback() {
            @Override
            public void onSuccess() {
                // Success moves on to the server-side consume step.
                order.setOrderState(new OrderConsumeState());
            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                ToyLog.e("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failed. error:" + errorCode);
                // The vendor's own code is only logged and then replaced, since the caller must
                // restore to finish this purchase.
                transaction.setError(Constants.ErrorCode.NeedToRestoreError);
                order.setOrderState(new OrderFailState());
            }
        };

        VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        // Subscriptions are acknowledged rather than consumed, but only when the product type is
        // known and the vendor supports it. Otherwise, including restored orders without a
        // product, the purchase is consumed.
        if (transaction.getProductType() == Transaction.ProductType.SUBS && vendor instanceof VendorSubscriptionInterface) {
            ((VendorSubscriptionInterface) vendor).acknowledgePurchase(transaction.getPurchaseId(), callback);
        } else {
            vendor.consumeProduct(transaction.getProductId(), transaction.getPurchaseId(), callback);
        }
    }
}
