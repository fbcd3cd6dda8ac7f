package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.standin.StandInMarket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * STAND-IN for the Google Play Billing Library (not served by any registry here): only the members
 * the SDK calls, backed by com.callalin.standin.StandInMarket.PLAY. It lists the market's own
 * catalogue; a purchase flow is paid only when a test set it with StandInMarket.payNext, and is
 * otherwise cancelled by the user. Answers come on the main thread, as the library gives them.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing here; the library's build throws when no listener is set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static final StandInMarket MARKET = StandInMarket.PLAY;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        MARKET.setOutOfAppListener(order -> main.post(() -> {
            if (ready) {
                listener.onPurchasesUpdated(ok(), single(toPurchase(order)));
            }
        }));
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void endConnection() {
        ready = false;
        MARKET.setOutOfAppListener(null);
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            StandInMarket.Product product = MARKET.product(sku);
            if (product != null && product.type.equals(params.type)) {
                details.add(toSkuDetails(product));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), details));
    }

    /**
     * The market's purchase screen: its answer reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final StandInMarket.Order order = MARKET.purchase(params.skuDetails.getSku(), params.obfuscatedAccountId, params.obfuscatedProfileId, null);
        main.post(() -> {
            if (order == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                listener.onPurchasesUpdated(ok(), single(toPurchase(order)));
            }
        });
        return ok();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        // Answers even when the client is not ready; the library then answers
        // SERVICE_DISCONNECTED.
        final boolean consumed = MARKET.consume(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        // Likewise unchecked for readiness, unlike the library.
        final boolean acknowledged = MARKET.acknowledge(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(acknowledged ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (StandInMarket.Order order : MARKET.owned(skuType)) {
            purchases.add(toPurchase(order));
        }
        return new Purchase.PurchasesResult(ok(), purchases);
    }

    private static BillingResult ok() {
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in market answer " + code);
    }

    private static <T> List<T> single(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static SkuDetails toSkuDetails(StandInMarket.Product product) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", product.sku)
                    .put("type", product.type)
                    .put("price", String.format(java.util.Locale.US, "$%.2f", product.priceMicros / 1e6))
                    .put("price_amount_micros", product.priceMicros)
                    .put("price_currency_code", product.currency)
                    .put("title", product.title)
                    .put("description", product.description)
                    .put("subscriptionPeriod", product.subscriptionPeriod)
                    .put("freeTrialPeriod", product.freeTrialPeriod);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Purchase toPurchase(StandInMarket.Order order) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", order.orderId)
                    .put("packageName", packageName)
                    .put("productId", order.product.sku)
                    .put("purchaseTime", order.purchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", order.token)
                    .put("acknowledged", order.isAcknowledged());
            if (order.accountId != null) {
                json.put("obfuscatedAccountId", order.accountId);
            }
            if (order.profileId != null) {
                json.put("obfuscatedProfileId", order.profileId);
            }
            // Empty signature here; Play signs the purchase JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
