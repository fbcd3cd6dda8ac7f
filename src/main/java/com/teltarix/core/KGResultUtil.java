package com.teltarix.core;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;

/**
 * Helpers for the results of the platform's calls.
 */
public final class KGResultUtil {

    private static final String TAG = "ClientApi";

    private KGResultUtil() {}

    /** Logs one call of the client API: its name, its result and how long it took. */
    public static void writeClientApiCall(String apiName, KGResult<?> result, long durationMs) {
        Logger.i(TAG, apiName + " (" + durationMs + " ms): " + result);
    }

    /** Hands the result to the callback on the main thread (nothing without a callback). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void callbackOnUiThread(final KGResult result, final KGResultCallback callback) {
        // A null callback is allowed, and the result is then dropped.
        if (callback == null) {
            return;
        }
        // On the main thread the callback runs before this method returns; from any other thread
        // it runs later.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
