/*
 * Bridges offers results to native code. Each non-null result is serialized by NXJsonUtil and
 * passed to OnResult with the held native pointer. A pointer still non-zero at finalization is
 * passed to native Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;

public class NXPTwitchPrimeOffersListenerJNISupport implements NXPTwitchPrimeOffersListener {
    private long nativePtr;

    /**
     * False by default, so the pointer stays live across repeated results unless this is set true
     * before a delivery.
     */
    private boolean isNeedFree = false;

    public NXPTwitchPrimeOffersListenerJNISupport(long ptr) {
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
    public void onResult(NXPToyTwitchPrimeOffersResult result) {
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Stays "{}" if serialization throws, and OnResult is still called with it.
        String res = "{}";

        try {
            res = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, res);

        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    static public native void OnResult (long ptr, String result);
    static public native void Finalize (long ptr);
}
