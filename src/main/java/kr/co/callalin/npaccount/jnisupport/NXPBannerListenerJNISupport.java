/*
 * Relays banner callbacks to native code through one shared pointer: clicks pass the data string,
 * failures pass the result as JSON, and a dismissal passes only the pointer. The Activity argument
 * is not forwarded. With isNeedFree set, whichever callback fires first zeroes the pointer, so a
 * dismissal that follows a click, for example, is dropped. finalize calls Finalize only while the
 * pointer is still non-zero.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPBannerListener;

public class NXPBannerListenerJNISupport implements NPBannerListener {
    native public static void OnBannerClick(long nativePtr, String data);
    native public static void OnFailed(long nativePtr, String result);
    native public static void OnDismissBanner(long nativePtr);
    native public static void Finalize(long nativePtr);

    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPBannerListenerJNISupport(long nativePtr) {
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
        // A null result returns before the pointer check, so it never uses up the pointer when
        // isNeedFree is set.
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
            // A serialization failure still notifies the native side, with an empty JSON object.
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
