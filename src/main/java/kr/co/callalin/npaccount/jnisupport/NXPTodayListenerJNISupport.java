/*
 * Connects the Today callbacks to native code through one shared native pointer. A click's meta
 * string goes straight to OnClick, while a close result is serialized to JSON and sent to OnClose.
 * Both paths honour the same one-shot flag. With setIsNeedFree(true), whichever of onClick or
 * onClose delivers first zeroes the pointer, and the other is then dropped.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

// Today
public class NXPTodayListenerJNISupport implements NPTodayListener {


    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPTodayListenerJNISupport(long ptr) {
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
    public void onClick(String meta) {
        if (nativePtr == 0) {
            return;
        }

        OnClick(nativePtr, meta);

        if (isNeedFree){
            nativePtr = 0;
        }
    }

    @Override
    public void onClose(NXToyCloseResult result) {
        // A null close result returns before the pointer is used or cleared, so a one-shot
        // listener stays armed for a later call.
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Sent to OnClose as is when serialization throws.
        String res = "{}";

        try {
            res = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
			ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnClose(nativePtr, res);

        if (isNeedFree){
            nativePtr = 0;
        }
    }

    static public native void OnClick (long ptr, String meta);
    static public native void OnClose (long ptr, String closeOption);
    static public native void Finalize (long ptr);
}
