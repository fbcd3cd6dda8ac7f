/*
 * Adapts the purchasable-item check callback to native code. The native pointer given at
 * construction is held. Each non-null result is turned into JSON and passed with that pointer to
 * the static native OnResult. At finalization, a pointer that is still set is handed to native
 * Finalize. Calling setIsNeedFree(true) beforehand makes the first delivered result zero the
 * pointer, so later results are dropped and Finalize is skipped.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;

class NXPBillingCheckPurchasableItemListenerJNISupport implements NXPBillingCheckPurchasableItemListener {
    private long nativePtr;

    private boolean isNeedFree = false;

    // 빌링 아이템 구입 가능 여부 확인 결과
    public NXPBillingCheckPurchasableItemListenerJNISupport (long ptr) {
        nativePtr = ptr;
    }

    public void setIsNeedFree(boolean isneedFree) {
        isNeedFree = isneedFree;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onResult(NXToyBillingCheckPurchasableItemResult res) {
        // A null result returns before the pointer check, so nothing reaches native and the
        // pointer is kept even when isNeedFree is set.
        if (res == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Stays as the empty object if serialization throws, so a failed conversion still delivers
        // "{}".
        String result = "{}";

        try {
            result = NXJsonUtil.toJsonString(res);
        } catch (Exception e) {
			ToyLog.d("Failed to convert result to json string : " + res);
            e.printStackTrace();
        }

        OnResult(nativePtr, result);

        if (isNeedFree){
            nativePtr = 0;
        }
    }

    static public native void OnResult (long ptr, String res);
    static public native void Finalize (long ptr);
}
