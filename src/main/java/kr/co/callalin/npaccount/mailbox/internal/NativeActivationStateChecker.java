package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

/**
 * A game without an engine: activated while one of its Activities is started; its observer is
 * plain code and takes events whenever the app is activated.
 */
public class NativeActivationStateChecker implements ActivationStateChecker {
    /**
     * These are counts, not flags: when one Activity replaces another, the new one starts before
     * the old one stops.
     */
    private int startedCount;
    private int resumedCount;

    @Override
    public boolean isActivated() {
        return startedCount > 0;
    }

    @Override
    public boolean canReceiveEvent() {
        return isActivated();
    }

    /** True while one of the app's Activities is resumed. */
    protected boolean isResumed() {
        return resumedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamped at zero, so an unmatched pause or stop cannot drive the count negative.
        resumedCount = Math.max(0, resumedCount - 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
    }
}
