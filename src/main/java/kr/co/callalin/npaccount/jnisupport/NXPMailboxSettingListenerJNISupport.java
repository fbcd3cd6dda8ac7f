/*
 * Bridges mailbox setting results to native code. A non-null result is serialized to JSON and sent
 * to OnResult with the native pointer held since construction. If the pointer is non-zero at
 * finalization, it is passed to native Finalize. The one-shot behaviour is controlled by
 * setIsNeedFree.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public class NXPMailboxSettingListenerJNISupport implements NXPMailboxSettingListener{
    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPMailboxSettingListenerJNISupport(long ptr) {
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
    public void onResult(NXToyMailboxSettingResult result) {
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Fallback payload that is still sent when toJsonString throws.
        String res = "{}";

        try {
            res = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, res);

        // Zeroing here makes every later onResult return at the pointer check and stops finalize
        // from calling Finalize for this pointer.
        if (isNeedFree){
            nativePtr = 0;
        }
    }

    static public native void OnResult (long ptr, String result);
    static public native void Finalize (long ptr);
}
