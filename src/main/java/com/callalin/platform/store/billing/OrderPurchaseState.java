/*
 * Sends a transaction's stamp id and purchase data to the server as a purchase request, then picks
 * the order's next state from the reply. An error reply records the error and moves the order to
 * OrderFailState. For three specific error codes, the vendor is first told to consume the receipt,
 * with the product id read from the base64-encoded JSON purchase data. A success reply must carry
 * both a stamp id and a stamp token; these are stored, the transaction is marked Purchased and the
 * order goes to OrderVendorPreConsumeState. Except when the input is missing, the order's next
 * state is set only inside the request listener.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * server purchase stamp
 */
class OrderPurchaseState extends OrderState {

	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();

		ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");

		final String stampId = transaction.getStampId();
		final String purchaseData = transaction.getPurchaseData();
		// Both values are needed to build the request, so if either is null or empty the order
		// fails locally and no request is sent.
		if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
			final Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
			transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
			order.setOrderState(new OrderFailState());

			ToyLog.d("Parameter is invalid. stampId:" + stampId + "   purchaseData:" + purchaseData);
			return;
		}

		NXToyPurchaseRequest request = new NXToyPurchaseRequest(stampId, purchaseData);
		// The outcome is applied from this listener, so the order keeps its current state until
		// the reply arrives.
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult nxToyResult) {
				// Any code other than SUCCESS counts as a failure, including the three codes that
				// trigger a forced consume below.
				if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					// NOTE. 이미 소비가 끝난 receipt는 verify없이 force consume 처리한다.
					if(nxToyResult.errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
							nxToyResult.errorCode == Constants.ErrorCode.PurchaseCanceled.getValue() ||
							nxToyResult.errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue()) {

						final String receiptData = order.getTransaction().getPurchaseData();
						String productId = null;
						try {
							// If the decoded text is not valid JSON, productId stays null and the
							// consume call is still made with it.
							JSONObject jsonObject = new JSONObject(Utility.base64DecodeStr(receiptData));
							productId = jsonObject.optString("product_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String purchaseId = order.getTransaction().getPurchaseId();

						// Passing null as the last argument means nothing here waits for the
						// consume result; the failure below is recorded right away either way.
						VendorHolder.getInstance().getVendorInterface().consumeProduct(productId, purchaseId, null);
						ToyLog.i("receipt is invalid. force consume completed. productId:" + productId + ", purchaseId:" + purchaseId);
					}

					// The server error code is mapped into the store's own error space before it
					// is saved, while the server's text and detail are kept as they are.
					transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode), nxToyResult.errorText, nxToyResult.errorDetail));
					order.setOrderState(new OrderFailState());
					return;
				}

				// The cast relies on a successful reply to this request type being an
				// NXToyPurchaseResult.
				NXToyPurchaseResult result = (NXToyPurchaseResult) nxToyResult;
				final String stampId = result.stamp_id;
				final String stampToken = result.stamp_token;
				// A success reply without both fields is treated as an invalid server response,
				// not as a purchase.
				if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken)) {
					ToyLog.e("stampId shouldn't be null  stampId:" + stampId + ", stampToken:" + stampToken);
					transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
					order.setOrderState(new OrderFailState());
					return;
				}

				// The server's stamp id replaces the one that was sent, and the token is saved for
				// the later states.
				transaction.setStampId(stampId);
				transaction.setStampToken(stampToken);
				transaction.setState(Transaction.State.Purchased);

				order.setOrderState(new OrderVendorPreConsumeState());
			}
		});
	}
}
