package com.callalin.platform.store.vendor.client;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play Billing Library's client behind callbacks of one result each. Purchase updates while a
 * purchase flow of this app runs answer that flow; any other update is a purchase made outside the
 * app and goes to the out-of-app callback.
 */
public class GooglePlayBillingClientHelper implements PurchasesUpdatedListener {

    public interface OutOfAppPurchasesCallback {
        void onPurchaseUpdated(List<Purchase> purchases);
    }

    public interface ConnectionCallback {
        void onSuccess();

        void onFailed(BillingResult billingResult);
    }

    public interface QuerySkuDetailsCallback {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onFailed(BillingResult billingResult);
    }

    public interface PurchaseCallback {
        void onSuccess(Purchase purchase);

        void onPending(Purchase purchase);

        void onUnhandled(Purchase purchase);

        void onFailed(BillingResult billingResult);
    }

    public interface ConsumeCallback {
        void onSuccess(String purchaseToken);

        void onFailed(BillingResult billingResult);
    }

    public interface QueryPurchasesCallback {
        void onSuccess(List<Purchase> purchases);

        void onFailed(BillingResult billingResult);
    }

    public interface AcknowledgeCallback {
        void onSuccess();

        void onFailed(BillingResult billingResult);
    }

    /**
     * Null until startServiceConnection and again after destroy. Every method except isReady and
     * destroy needs it to be set.
     */
    private BillingClient billingClient;
    private OutOfAppPurchasesCallback outOfAppPurchasesCallback;
    /**
     * The running purchase flow is its callback plus the product id its purchase must carry. Both
     * are set together and cleared together.
     */
    private PurchaseCallback purchaseCallback;
    private String purchasingSku;

    public void setOutOfAppPurchasesCallback(OutOfAppPurchasesCallback callback) {
        outOfAppPurchasesCallback = callback;
    }

    /**
     * Each call builds a new client. Pending purchases are enabled, so a purchase can arrive in
     * the PENDING state and reach onPending.
     */
    public void startServiceConnection(Context context, final ConnectionCallback callback) {
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is tried here. isReady turns false, and the caller must start
                // the connection again.
                ToyLog.d("Billing service disconnected.");
            }
        });
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * The ids may be in-app products or subscriptions: both types are asked, in-app first.
     */
    public void querySkuDetailsAsync(final List<String> skuList, final QuerySkuDetailsCallback callback) {
        querySkuDetails(skuList, BillingClient.SkuType.INAPP, new QuerySkuDetailsCallback() {
            @Override
            public void onSuccess(final List<SkuDetails> inAppDetails) {
                // Ids found as in-app are dropped, and only the rest are asked as subscriptions.
                // remove takes out one copy per found product, so an id listed twice stays once in
                // the rest.
                List<String> rest = new ArrayList<>(skuList);
                for (SkuDetails details : inAppDetails) {
                    rest.remove(details.getSku());
                }
                // Every id was found as in-app, so the subscription query is skipped.
                if (rest.isEmpty()) {
                    callback.onSuccess(inAppDetails);
                    return;
                }
                querySkuDetails(rest, BillingClient.SkuType.SUBS, new QuerySkuDetailsCallback() {
                    @Override
                    public void onSuccess(List<SkuDetails> subsDetails) {
                        // In-app details come first, then subscriptions. An id found in neither
                        // type is left out without an error.
                        List<SkuDetails> all = new ArrayList<>(inAppDetails);
                        all.addAll(subsDetails);
                        callback.onSuccess(all);
                    }

                    @Override
                    public void onFailed(BillingResult billingResult) {
                        callback.onFailed(billingResult);
                    }
                });
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                callback.onFailed(billingResult);
            }
        });
    }

    private void querySkuDetails(List<String> skuList, String skuType, final QuerySkuDetailsCallback callback) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A null list on OK is passed on as an empty list, so onSuccess never gets
                    // null.
                    callback.onSuccess(skuDetailsList != null ? skuDetailsList : new ArrayList<SkuDetails>());
                } else {
                    callback.onFailed(billingResult);
                }
            }
        });
    }

    /**
     * The account id and the stamp id go with the purchase (as its account identifiers) and come
     * back in it.
     */
    public void initiatePurchaseFlow(Activity activity, SkuDetails skuDetails, String encryptedUserId, String stampId, PurchaseCallback callback) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(encryptedUserId)
                .setObfuscatedProfileId(stampId)
                .build();
        // Set before launching so the flow's purchase update is matched to it. A second flow
        // started meanwhile replaces the first, and the first callback is then never called.
        purchaseCallback = callback;
        purchasingSku = skuDetails.getSku();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A flow that did not open is undone, so later updates count as out-of-app.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseCallback = null;
            purchasingSku = null;
            callback.onFailed(result);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first purchase of the flow's product answers the flow. Every other purchase,
        // including another copy of that product, goes to the out-of-app callback.
        PurchaseCallback callback = purchaseCallback;
        Purchase flowPurchase = null;
        List<Purchase> others = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (callback != null && flowPurchase == null && purchase.getSku().equals(purchasingSku)) {
                    flowPurchase = purchase;
                } else {
                    others.add(purchase);
                }
            }
        }

        // The flow ends on its purchase or on any non-OK result, such as a cancel. An OK update
        // without its product leaves the flow waiting.
        if (callback != null && (flowPurchase != null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
            purchaseCallback = null;
            purchasingSku = null;
            // Given the condition above, no flow purchase here means the result was not OK.
            if (flowPurchase == null) {
                callback.onFailed(billingResult);
            } else if (flowPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                callback.onSuccess(flowPurchase);
            } else if (flowPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                callback.onPending(flowPurchase);
            } else {
                callback.onUnhandled(flowPurchase);
            }
        }

        // Out-of-app purchases are dropped when no out-of-app callback is set.
        if (!others.isEmpty() && outOfAppPurchasesCallback != null) {
            outOfAppPurchasesCallback.onPurchaseUpdated(others);
        }
    }

    public void consumeAsync(String purchaseToken, final ConsumeCallback callback) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailed(billingResult);
                }
            }
        });
    }

    public void acknowledgePurchase(String purchaseToken, final AcknowledgeCallback callback) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(billingResult);
                }
            }
        });
    }

    /**
     * The owned purchases of a type; with purchasedOnly, pending ones are left out.
     */
    public void queryPurchases(String skuType, boolean purchasedOnly, QueryPurchasesCallback callback) {
        // Synchronous: the callback runs before this method returns, on the caller's thread.
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callback.onFailed(result.getBillingResult());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        if (result.getPurchasesList() != null) {
            for (Purchase purchase : result.getPurchasesList()) {
                if (!purchasedOnly || purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchases.add(purchase);
                }
            }
        }
        callback.onSuccess(purchases);
    }

    /**
     * A running flow is dropped here without its callback being told.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        purchaseCallback = null;
        purchasingSku = null;
    }
}
