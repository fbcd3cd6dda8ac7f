package kr.co.callalin.mdev.network.session.internal;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

/**
 * Ticks the socket's ping while it is connected.
 */
public class NXPSessionEventTimer {

    /**
     * The first tick comes 30 s after start, then every 30 s. Timer.schedule uses a fixed delay,
     * so a slow onTick pushes later ticks back.
     */
    private static final long PING_INTERVAL_MILLIS = 30000;

    private Timer pingTimer;

    public synchronized void startSendPingTimer(final NXPTimerEvent event) {
        // Cancelling first keeps at most one ping timer; a second start would otherwise leave the
        // first one ticking too.
        cancelSendPingTimer();
        // A daemon thread, so the timer never keeps the process alive.
        pingTimer = new Timer("WebSocket ping timer", true);
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                event.onTick();
            }
        }, PING_INTERVAL_MILLIS, PING_INTERVAL_MILLIS);
    }

    public synchronized void cancelSendPingTimer() {
        if (pingTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and the next start builds
            // a new one.
            pingTimer.cancel();
            pingTimer = null;
        }
    }
}
