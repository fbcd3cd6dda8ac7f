package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

/**
 * Follows the app's Activities for the mailbox: while the app is activated (in front) the mailbox
 * polls for new mail, and a new mail goes to the game's observer only when the game can take it
 * (it is kept until then).
 */
public interface ActivationStateChecker {
    /**
     * True while the app is in front; the mailbox polls only while this holds.
     */
    boolean isActivated();

    /**
     * False while the game cannot take events; a new mail is kept until this turns true.
     */
    boolean canReceiveEvent();

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
