/*
 * Carries close results from Java to native code through a stored native pointer: onClose turns an
 * NXToyCloseResult into JSON and passes it to OnClose. When isNeedFree is set, the pointer is
 * zeroed after the first delivery, so later calls do nothing and finalize skips Finalize.
 * Otherwise finalize calls Finalize when the object is collected.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

public class NPCloseListenerJNISupport implements NPCloseListener {
    native public static void OnClose(long nativePtr, String result);

    native public static void Finalize(long nativePtr);

    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NPCloseListenerJNISupport(long nativePtr) {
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
    public void onClose(NXToyCloseResult result) {
        if (result == null) {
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
            // The native side still gets a callback when serialization fails, with an empty JSON
            // object as its payload.
            jsonStr = "{}";
        }

        OnClose(nativePtr, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }

    }
}
