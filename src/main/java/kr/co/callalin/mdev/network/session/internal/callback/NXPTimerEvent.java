package kr.co.callalin.mdev.network.session.internal.callback;

public interface NXPTimerEvent {

    /**
     * Runs on the ping timer's own daemon thread, not the main thread.
     */
    void onTick();
}
