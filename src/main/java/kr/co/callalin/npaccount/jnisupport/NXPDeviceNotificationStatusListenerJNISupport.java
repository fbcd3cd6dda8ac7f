/*
 * Forwards device notification status codes from Java to native code through a pointer held since
 * construction. Each onResult passes the int straight to native OnResult, with no JSON step. With
 * setIsNeedFree(true), the first delivered code zeroes the pointer, so later calls return early
 * and finalize no longer passes it to native Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.jnisupport.listener.NXPDeviceNotificationStatusListenerForEngine;

public class NXPDeviceNotificationStatusListenerJNISupport implements NXPDeviceNotificationStatusListenerForEngine {
    private long nativePtr;

    private boolean isNeedFree = false;

    public NXPDeviceNotificationStatusListenerJNISupport(long ptr) {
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
    public void onResult(int resultType) {
        if (nativePtr == 0) {
            return;
        }

        OnResult(nativePtr, resultType);

        if (isNeedFree){
            nativePtr = 0;
        }
    }

    static public native void OnResult (long ptr, int resultType);
    static public native void Finalize (long ptr);
}
