/*
 * Passes an integer result code from NPGCMListener to native OnResult through a stored pointer. A
 * zero pointer makes the callback a no-op. With isNeedFree set, the pointer is zeroed after the
 * first result, and finalize calls Finalize only while the pointer is still non-zero.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPGCMListenerJNISupport implements NPGCMListener {
    native public static void OnResult(long nativePtr, int resultCode);
    native public static void Finalize(long nativePtr);

    private long nativePtr = 0;
    private boolean isNeedFree = false;

    public NPGCMListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    public void onResult(int m_ResultCode) {
        if (nativePtr == 0) {
            return;
        }

        OnResult(nativePtr, m_ResultCode);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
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
}
