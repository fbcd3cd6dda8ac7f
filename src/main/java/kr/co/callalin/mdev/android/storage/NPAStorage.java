package kr.co.callalin.mdev.android.storage;

import com.callalin.platform.NXPFinalizer;

/**
 * Named in the reset list of NXPDisposalUtil. It keeps no state in this SDK, so its finalizer has
 * nothing to drop.
 */
public class NPAStorage {

    /**
     * Nothing to clear, yet it runs on reset like the other finalizers.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
        }
    };
}
