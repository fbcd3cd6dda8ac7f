package kr.co.callalin.npaccount.mailbox.internal;

/**
 * A game on the Unreal engine: the engine runs, and takes messages, only while an Activity is resumed.
 */
public class UnrealActivationStateChecker extends NativeActivationStateChecker {

    @Override
    public boolean canReceiveEvent() {
        // Started but not resumed is not enough here; events need a resumed Activity.
        return isResumed();
    }
}
