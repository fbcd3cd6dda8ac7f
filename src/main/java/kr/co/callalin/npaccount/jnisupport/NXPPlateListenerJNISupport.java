/*
 * Serializes an action result to JSON and passes it, with the resultType given at construction, to
 * native OnActionPerformed. Null results and a zero pointer make the callback a no-op. With
 * isNeedFree set, the pointer is zeroed after the first delivery, and finalize calls Finalize only
 * while the pointer is still non-zero.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPPlateListener;

public class NXPPlateListenerJNISupport implements NPPlateListener {
    public native static void OnActionPerformed(long nativePtr, int resultType, String result);
    public native static void Finalize(long nativePtr);

    private long nativePtr = 0;
    /**
     * Sent unchanged with every result.
     */
    private int resultType = 0;
    private boolean isNeedFree = false;

    public NXPPlateListenerJNISupport(long nativePtr, int resultType) {
        this.nativePtr = nativePtr;
        this.resultType = resultType;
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
    public void onActionPerformedResult(NXToyResult result) {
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
            // A failed serialization still triggers the native callback, with an empty JSON object
            // as its payload.
            jsonStr = "{}";
        }

        OnActionPerformed(nativePtr, resultType, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }
}
