package com.callalin.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN, not the Play store: its in-app billing service (version 3), which the legacy IabHelper
 * binds to, backed by StandInMarket.PLAY. The purchase screen it hands out is an activity
 * Robolectric does not run: its answer is the extra RESULT_EXTRA of the screen's intent (absent
 * when the user cancels), which the host hands back to the game. It pays only when a test set it
 * with StandInMarket.payNext.
 */
public class StandInPlayBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    /** The Intent the purchase screen answers with (RESULT_OK), absent when the user cancels. */
    public static final String RESULT_EXTRA = "standin.result";

    private static final StandInMarket MARKET = StandInMarket.PLAY;
    /** Each purchase screen's own request code, so that no later screen carries an earlier answer. */
    private static final AtomicInteger SCREENS = new AtomicInteger();
    private final Context context;

    public StandInPlayBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            StandInMarket.Product product = MARKET.product(sku);
            if (product != null && product.type.equals(type)) {
                details.add(json("productId", product.sku, "type", product.type, "price", String.format(java.util.Locale.US, "$%.2f", product.priceMicros / 1e6),
                        "price_amount_micros", product.priceMicros, "price_currency_code", product.currency, "title", product.title, "description", product.description));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        Bundle answer = new Bundle();
        if (MARKET.product(sku) == null) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE);
        StandInMarket.Order order = MARKET.purchase(sku, extraParams == null ? null : extraParams.getString("accountId"), null, developerPayload);
        if (order != null) {
            screen.putExtra(RESULT_EXTRA, new Intent()
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchaseJson(packageName, order))
                    .putExtra("INAPP_DATA_SIGNATURE", ""));
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, SCREENS.incrementAndGet(), screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (StandInMarket.Order order : MARKET.owned(type)) {
            skus.add(order.product.sku);
            data.add(purchaseJson(packageName, order));
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return MARKET.consume(purchaseToken) ? 0 : 8;
    }

    private static String purchaseJson(String packageName, StandInMarket.Order order) {
        return json("orderId", order.orderId, "packageName", packageName, "productId", order.product.sku, "purchaseTime", order.purchaseTime,
                "purchaseState", 0, "developerPayload", order.payload, "purchaseToken", order.token);
    }

    private static String json(Object... keyValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
