/*
 * Bridges mailbox results to native code. Each non-null NXToyMailboxResult becomes a JSON string
 * sent to OnResult with the held native pointer. Finalization passes a still-set pointer to native
 * Finalize. setIsNeedFree(true) makes the listener one-shot by zeroing the pointer after the first
 * delivery.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

public class NXPMailboxListenerJNISupport implements NXPMailboxListener {
    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPMailboxListenerJNISupport(long ptr) {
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
    public void onResult(NXToyMailboxResult result) {
        // A null result is dropped before the pointer check, so it neither reaches native nor uses
        // up a one-shot listener.
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        String res = "{}";

        try {
            res = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, res);

        if (isNeedFree){
            nativePtr = 0;
        }
    }

    static public native void OnResult (long ptr, String result);
    static public native void Finalize (long ptr);
}
