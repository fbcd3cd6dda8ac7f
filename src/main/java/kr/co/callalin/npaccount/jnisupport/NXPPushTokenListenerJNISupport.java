/*
 * Passes push token strings to native OnResult along with the native pointer given at
 * construction. When setIsNeedFree(true) was called, the first delivery zeroes the pointer, so
 * later tokens are dropped and finalize skips native Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NXPPushTokenListener;

public class NXPPushTokenListenerJNISupport implements NXPPushTokenListener {
    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPPushTokenListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    public void setIsNeedFree(boolean isneedFree) {
        isNeedFree = isneedFree;
    }

    @Override
    public void onResult(String res) {
        // Only the pointer is checked, so the token is forwarded unchanged, including null.
        if (nativePtr == 0) {
            return;
        }

        OnResult(nativePtr, res);

        if (isNeedFree){
            nativePtr = 0;
        }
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

    static public native void OnResult (long ptr, String res);
    static public native void Finalize (long ptr);
}
