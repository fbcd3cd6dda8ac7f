/*
 * Delivers web results to native OnResult as JSON through a stored pointer. onResult does nothing
 * for a null result or a zero pointer. Once isNeedFree is set, the first delivery zeroes the
 * pointer, which silences later results and keeps finalize from calling Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

public class NXPWebListenerJNISupport implements NXPWebListener {
    native public static void OnResult(long nativePtr, String result);
    native public static void Finalize(long nativePtr);

    /**
     * Zero stands for no native target.
     */
    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPWebListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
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

    @Override
    public void onResult(NXPToyWebResult result) {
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
            // A serialization failure still produces a native callback, carrying an empty JSON
            // object.
            jsonStr = "{}";
        }

        OnResult(nativePtr, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }
}
