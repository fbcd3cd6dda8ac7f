/*
 * Forwards runtime permission results to native OnResult as JSON through a stored pointer. A null
 * result or a zero pointer makes onResult return at once. With isNeedFree set, the pointer is
 * zeroed after the first delivery, so later results are ignored and finalize skips Finalize, which
 * otherwise runs when the object is collected.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

public class NXPRuntimePermissionListenerJNISupport implements NPRuntimePermissionListenerJNISupport {
    native public static void OnResult(long nativePtr, String result);
    native public static void Finalize(long nativePtr);

    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NXPRuntimePermissionListenerJNISupport(long nativePtr) {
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
    public void onResult(NXToyRuntimePermissionResultExt result) {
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
            // If the result cannot be serialized, the native side still hears back, with an empty
            // JSON object.
            jsonStr = "{}";
        }

        OnResult(nativePtr, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }
}
