package com.callalin.platform.store.billing.vendor.interfaces;

import android.content.Context;

import java.util.Set;

/**
 * A vendor whose owned purchases can leave out products another part of the SDK settles itself;
 * that part tells the ids through Get.
 */
public interface SkipProductInterface {

    interface Get {
        /**
         * The answer comes through the listener, so the ids may arrive after this call returns.
         */
        void getProductIds(Context context, ResultListener resultListener);
    }

    interface ResultListener {
        void onResult(Set<String> productIds);
    }

    void setSkipProductInterface(Get skipProductInterface);
}
