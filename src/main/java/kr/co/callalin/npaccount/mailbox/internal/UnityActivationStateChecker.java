package kr.co.callalin.npaccount.mailbox.internal;

/**
 * A game on the Unity engine: the engine runs, and takes messages, only while an Activity is resumed.
 */
public class UnityActivationStateChecker extends NativeActivationStateChecker {

    @Override
    public boolean canReceiveEvent() {
        // Started but not resumed is not enough here; events need a resumed Activity.
        return isResumed();
    }
}
