/*
 * Relays ending-banner callbacks (click, failure, dismissal and exit) to their native counterparts
 * through one shared pointer. Only the click data and the failure result, serialized as JSON, are
 * passed along; Activity arguments are dropped. With isNeedFree set, the first callback to fire
 * zeroes the pointer, so an onExit that follows an onDismissBanner, for instance, never reaches
 * native code. finalize calls Finalize only while the pointer is non-zero.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPEndingBannerListener;

public class NXPEndingBannerListenerJNISupport implements NPEndingBannerListener {
    native public static void OnBannerClick(long nativePtr, String data);
    native public static void OnFailed(long nativePtr, String result);
    native public static void OnDismissBanner(long nativePtr);
    native public static void OnExit(long nativePtr);
    native public static void Finalize(long nativePtr);

    /**
     * Zero means there is no native target; every callback and finalize test it first.
     */
    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPEndingBannerListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    public void onBannerClick(Activity activity, String data) {
        if(nativePtr == 0) {
            return;
        }

        OnBannerClick(nativePtr, data);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }

    @Override
    public void onFailed(NXToyResult result) {
        // Null results return before the pointer is touched, so they do not use up a one-shot
        // listener.
        if(result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        String jsonStr;
        try {
            jsonStr = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
            // On a serialization failure, native code still gets a callback carrying an empty JSON
            // object.
            jsonStr = "{}";
        }

        OnFailed(nativePtr, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }

    @Override
    public void onDismissBanner() {
        if (nativePtr == 0) {
            return;
        }

        OnDismissBanner(nativePtr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }

    @Override
    public void onExit(Activity activity) {
        if (nativePtr == 0) {
            return;
        }

        OnExit(nativePtr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

}
