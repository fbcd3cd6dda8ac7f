/*
 * Asks the vendor whether the transaction's product can be bought and, if it can, writes the
 * product's price and currency into the stamp parameters before advancing the order. A vendor
 * error code, or a missing product with no error, fails the order. On success the product is
 * stored on the transaction, the transaction takes the state from getCompletionState and the order
 * moves to getNextOrderState; a subclass can override these two hooks to reuse the flow with other
 * states.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OrderVendorCheckState extends OrderState {
	protected OrderState getNextOrderState() {
		return new OrderIssueState();
	}

	protected Transaction.State getCompletionState() {
		return Transaction.State.VendorChecked;
	}

	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();

		ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");
		VendorHolder.getInstance().getVendorInterface().checkPurchasableProduct(transaction.getProductId(), new VendorInterface.IABPurchasableProductCallback() {
			@Override
			public void onResult(ProductInterface pi, Constants.ErrorCode vendorErrorCode) {
				// A non-null error code takes priority, so the product is ignored whenever the
				// vendor reports an error.
				if (vendorErrorCode != null) {
					transaction.setError(Error.createError(vendorErrorCode));
					order.setOrderState(new OrderFailState());
					return;
				}

				if (pi == null) {
					ToyLog.d("In OrderVendorCheckState, productDetails is null!!! internal logic error.");

					transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
					order.setOrderState(new OrderFailState());
					return;
				}

				// The parameters are changed in place and then set again; a failed put is only
				// printed, and the order still advances.
				JSONObject stampParameters = transaction.getStampParameters();

				try {
					// The micros amount is stored as its decimal string, so 1990000 becomes
					// "1990000".
					stampParameters.put("price", String.valueOf(pi.getPriceAmountMicros()));
					stampParameters.put("currency", pi.getPriceCurrencyCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				transaction.setProduct(pi);
				transaction.setStampParameters(stampParameters);
				transaction.setState(getCompletionState());
				order.setOrderState(getNextOrderState());
			}
		});
	}
}
