package kr.co.callalin.npaccount.promotion;

import com.callalin.platform.NXPFinalizer;

/**
 * The promotion preferences. The SDK's reset (NXPDisposalUtil) clears their file and runs this
 * class's finalizer; the banners' "don't show today" dates are kept with the common preferences,
 * so no instance holds state here yet.
 */
public class NPPromotionPrefCtl {

    /**
     * Gives the reset a finalizer to run; there is nothing to clear yet.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
        }
    };

    /**
     * Never instantiated; the class carries only the finalizer.
     */
    private NPPromotionPrefCtl() {
    }
}
