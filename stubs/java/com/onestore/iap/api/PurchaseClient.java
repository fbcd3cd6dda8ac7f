package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callalin.standin.StandInMarket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * STAND-IN for the OneStore in-app purchase library (API v5; not served by any registry here):
 * only the members the SDK calls, backed by com.callalin.standin.StandInMarket.ONE. It lists the
 * market's own catalogue. The purchase flow opens the market's payment screen for a result (an
 * activity Robolectric does not run: the host hands back its answer, the extra RESULT_EXTRA of the
 * request); the screen pays only when a test set it with StandInMarket.payNext, and the user
 * otherwise cancels it. Answers come on the main thread.
 */
public class PurchaseClient {

    /** The action of the market's payment screen. */
    public static final String PAYMENT_ACTION = "com.onestore.iap.api.standin.PAYMENT";
    /** The Intent the payment screen answers with (RESULT_OK), absent when the user cancels. */
    public static final String RESULT_EXTRA = "standin.result";
    private static final String PURCHASE_DATA = "purchaseData";
    private static final String PURCHASE_SIGNATURE = "purchaseSignature";

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryProductsListener {
        void onSuccess(List<ProductDetail> productDetails);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    private static final StandInMarket MARKET = StandInMarket.ONE;

    private final String packageName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private PurchaseFlowListener purchaseFlowListener;

    /**
     * The public key is ignored here; the OneStore client uses it to verify purchase signatures.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    /**
     * Connecting never fails here, while the OneStore client binds to the market's service and may
     * report a disconnection or a needed update.
     */
    public void connect(final ServiceConnectionListener listener) {
        main.post(() -> {
            connected = true;
            listener.onConnected();
        });
    }

    public void terminate() {
        connected = false;
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        main.post(() -> {
            if (connected) {
                listener.onSuccess();
            } else {
                listener.onErrorRemoteException();
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType, final QueryProductsListener listener) {
        final List<ProductDetail> details = new ArrayList<>();
        for (String productId : productIds) {
            StandInMarket.Product product = MARKET.product(productId);
            if (product != null && product.type.equals(productType)) {
                details.add(new ProductDetail(product.sku, product.type, String.valueOf(product.priceMicros / 1000000), product.title));
            }
        }
        main.post(() -> listener.onSuccess(details));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        Intent request = new Intent(PAYMENT_ACTION).putExtra("productId", productId);
        StandInMarket.Order order = MARKET.purchase(productId, gameUserId, null, developerPayload);
        if (order != null) {
            request.putExtra(RESULT_EXTRA, new Intent()
                    .putExtra(PURCHASE_DATA, toJson(order).toString())
                    .putExtra(PURCHASE_SIGNATURE, ""));
        }
        activity.startActivityForResult(request, requestCode);
    }

    /**
     * Reads the payment screen's answer and tells the purchase flow's listener; false when it
     * holds no purchase.
     */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseFlowListener;
        if (data == null || data.getStringExtra(PURCHASE_DATA) == null || listener == null) {
            return false;
        }
        purchaseFlowListener = null;
        try {
            // The signature is not checked here, unlike the OneStore client, which verifies it
            // against the public key.
            listener.onSuccess(new PurchaseData(data.getStringExtra(PURCHASE_DATA), data.getStringExtra(PURCHASE_SIGNATURE)));
        } catch (JSONException e) {
            listener.onError(IapResult.IAP_ERROR_DATA_PARSING);
        }
        return true;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        final boolean consumed = MARKET.consume(purchaseData.getPurchaseId());
        main.post(() -> {
            if (consumed) {
                listener.onSuccess(purchaseData);
            } else {
                listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        final List<PurchaseData> purchases = new ArrayList<>();
        try {
            for (StandInMarket.Order order : MARKET.owned(productType)) {
                purchases.add(new PurchaseData(toJson(order).toString(), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onSuccess(purchases, productType));
    }

    private JSONObject toJson(StandInMarket.Order order) {
        try {
            return new JSONObject()
                    .put("orderId", order.orderId)
                    .put("purchaseId", order.orderId)
                    .put("packageName", packageName)
                    .put("productId", order.product.sku)
                    .put("purchaseTime", order.purchaseTime)
                    .put("purchaseState", 0)
                    .put("developerPayload", order.payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
