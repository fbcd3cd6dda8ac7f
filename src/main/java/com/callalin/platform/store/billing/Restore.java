/*
 * Restores unfinished purchases in two phases, one after the other. First, every purchase the
 * vendor's inventory reports is driven through an Order. Then the server is asked for the user's
 * restorable stamps, those are driven through Orders as well, and the resulting transactions are
 * handed to the caller. restore posts the work onto the main looper, and restorePayment signals
 * completion before restoreDelivery starts. resolve handles a list one order at a time, popping
 * the head and recursing from each order's completion callback. A missing user id, a server error
 * or no usable stamps each give the caller an empty list instead of an error.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Restore {
	private final static String TAG = Restore.class.getCanonicalName();
	private final static int TX_CONSUMED_STATUS = 30;
	private final static int EMPTY_INT = -18937;

	static void restore(@NonNull final RestoreInfo restoreInfo, final RestoreCallback callback) {
		// Posting to the main looper starts the whole flow on the main thread, whatever thread
		// called restore.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToyLog.d("==================================================");
				ToyLog.d("*** Start to Restore ***");

				// Delivery waits for the payment phase, so orders built from vendor purchases
				// finish before the server is asked for stamps.
				restorePayment(restoreInfo, new RestorePaymentCallback() {
					@Override
					public void onRestored() {
						restoreDelivery(restoreInfo.getUserId(), callback);
					}
				});
			}
		});
	}

	private static void restorePayment(@NonNull final RestoreInfo restoreInfo, final RestorePaymentCallback callback) {
		VendorHolder.getInstance().getVendorInterface().queryInventory(new VendorInterface.IABQueryInventoryCallback() {

			@Override
			public void onResult(List<PurchaseInterface> purchases) {

				// Reads size() directly, so the vendor callback must supply a non-null list; an
				// empty one skips straight to delivery.
				ToyLog.d("In restorePayment, Restore purchases size:" + purchases.size());
				if (purchases.size() == 0) {
					callback.onRestored();
					return;
				}

				ToyLog.i("In restorePayment, Vendor Purchase Restore. purchases:" + purchases.size(), "restoreInfo", restoreInfo);

				LinkedList<Transaction> transactionList = new LinkedList<Transaction>();
				Transaction transaction;

				String userId = restoreInfo.getUserId();
				for (int i = 0; i < purchases.size(); i++) {
					PurchaseInterface purchase = purchases.get(i);

					String developerPayload = purchase.getDeveloperPayload();
					String stampId = VendorHolder.getInstance().getVendorInterface().getStampIdFromDeveloperPayload(developerPayload);
					// When no stamp id can be taken from the developer payload, the purchase is
					// treated as a promotion purchase: it starts at PromotionInitialized and
					// carries the restore info's service payload and meta, plus character_id only
					// when one is present.
					if (Utility.isNullOrEmpty(stampId)) {
						ToyLog.e("In restorePayment, stampId is null. promotion purchase type!!!");

						String characterId = restoreInfo.getCharacterId();
						JSONObject stampParameters = new JSONObject();
						try {
							if (Utility.isNotEmpty(characterId)) {
								stampParameters.put("character_id", characterId);
							}
						} catch (JSONException e) {

						}

						transaction = new Transaction(Transaction.State.PromotionInitialized)
							.setProductId(purchase.getProductId())
							.setUserId(userId)
							.setPurchaseId(purchase.getPurchaseId())
							.setPurchaseData(purchase.getPurchaseData())
							.setServicePayload(restoreInfo.getServicePayload())
							.setMeta(restoreInfo.getMeta())
							.setStampParameters(stampParameters);

					} else {
						// Purchases whose payload holds a stamp id start at VendorPurchased, with
						// that id already set.
						transaction = new Transaction(Transaction.State.VendorPurchased)
								.setProductId(purchase.getProductId())
								.setStampId(stampId)
								.setUserId(userId)
								.setPurchaseId(purchase.getPurchaseId())
								.setPurchaseData(purchase.getPurchaseData());
					}

					ToyLog.i("In restorePayment, Vendor Purchase Transaction:" + transaction);
					transactionList.add(transaction);
				}

				// The payment phase ends only after every transaction built above has been through
				// its Order.
				resolve(transactionList, new ResolveCallback() {
					@Override
					public void onResolved() {
						callback.onRestored();
					}
				});
			}
		});
	}

	/**
	 * Consumes the list it is given by popping from it. For example, with three transactions it
	 * processes A, then from A's completion pops B, then C, and the fourth call finds the list
	 * empty and calls onResolved. A null or empty list resolves at once.
	 */
	private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
		if (transactions == null || transactions.isEmpty()) {
			resolveCallback.onResolved();
			return;
		}

		Transaction transaction = transactions.pop();
		Order order = new Order(transaction);

		order.process(new Order.ProcessCallback() {
			@Override
			public void onCompleted(Transaction transaction) {
				ToyLog.d("*** Restored - " + transaction);

				resolve(transactions, resolveCallback);
			}
		});
	}

	/**
	 * The returned list holds only the server's delivery transactions, not the payment-phase ones.
	 */
	private static void restoreDelivery(String userId, final RestoreCallback callback) {
		if (Utility.isNullOrEmpty(userId)) {
			LinkedList<Transaction> transactions = new LinkedList<Transaction>();
			callback.onRestored(transactions);
			ToyLog.d("Parameter is invalid. userId:" + userId);
			return;
		}

		final NXToyRestoreRequest request = new NXToyRestoreRequest(userId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult nxToyResult) {
				// Any non-zero code gives the caller an empty list, and the error itself is not
				// passed on.
				if (nxToyResult.errorCode != 0) {
					LinkedList<Transaction> transactions = new LinkedList<Transaction>();
					callback.onRestored(transactions);
					return;
				}

				NXToyRestoreResult restoreResult = (NXToyRestoreResult) nxToyResult;

				final LinkedList<Transaction> transactions = new LinkedList<Transaction>();

				Transaction transaction;
				List<NXToyRestoreResult.RestoreStamp> restoreStampList = restoreResult.restore_stamps;
				// A null restore_stamps list is treated the same as an empty one.
				for (int i = 0; restoreStampList != null && i < restoreStampList.size(); i++) {
					NXToyRestoreResult.RestoreStamp restoreItem = restoreStampList.get(i);
					ToyLog.d("restoreItem:" + restoreItem);

					String stampId = restoreItem.stamp_id;
					String stampToken = restoreItem.stamp_token;
					// A stamp missing its id or token is skipped without stopping the others.
					if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken)) {
						ToyLog.e("In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
						continue;
					}

					String productId;
					List<String> productIds = restoreItem.product_ids;
					// Only the first product id is used; with no ids the transaction carries a
					// null product id.
					if (productIds != null && productIds.size() > 0) {
						productId = productIds.get(0);
					} else {
						productId = null;
					}

					String servicePayload = restoreItem.service_payload;
					// Both payloads are base64-encoded JSON text; an empty one gives null instead
					// of an empty object.
					JSONObject servicePayloadJson = Utility.isNotEmpty(servicePayload)? Utility.toJSONObject(Utility.base64DecodeStr(servicePayload)) : null;

					String strStampPayload = restoreItem.stamp_payload;
					JSONObject stampParameters = Utility.isNotEmpty(strStampPayload)? Utility.toJSONObject(Utility.base64DecodeStr(strStampPayload)) : null;

					// Server stamps start at PaymentCompleted, unlike the vendor purchases above.
					transaction = new Transaction(Transaction.State.PaymentCompleted)
							.setProductId(productId)
							.setStampId(stampId)
							.setStampToken(stampToken)
							.setServicePayload(servicePayloadJson)
							.setStampParameters(stampParameters);

					ToyLog.d("restore Transaction info:" + transaction);
					transactions.add(transaction);
				}

				if (transactions.size() == 0) {
					callback.onRestored(new LinkedList<Transaction>());
					return;
				}

				// resolve pops entries, so it gets a shallow clone, and the full list can still be
				// returned afterward; the caller receives the same Transaction objects that the
				// orders processed.
				resolve((LinkedList<Transaction>) transactions.clone(), new ResolveCallback() {
					@Override
					public void onResolved() {
						ToyLog.d("==================================================");
						callback.onRestored(transactions);
					}
				});
			}
		});
	}

	interface RestoreCallback {
		void onRestored(List<Transaction> transactionList);
	}

	private interface ResolveCallback {
		void onResolved();
	}

	private interface RestorePaymentCallback {
		void onRestored();
	}
}
