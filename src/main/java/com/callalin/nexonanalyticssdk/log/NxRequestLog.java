package com.callalin.nexonanalyticssdk.log;

import android.os.SystemClock;

import java.util.Map;

/**
 * A request to the engine's scheduler: start it (first start or return to the game), or restart
 * the sender with the period in its request data.
 */
public class NxRequestLog {
    /**
     * Uptime when the request is made, not when it is handled.
     */
    private final long createUpTime = SystemClock.elapsedRealtime();
    private boolean firstStartScheduler;
    private Map<String, Object> requestData;

    /**
     * Without data this is a start request; firstStartScheduler tells a first start from a return.
     */
    public NxRequestLog() {
    }

    public NxRequestLog(Map<String, Object> requestData) {
        this.requestData = requestData;
    }

    public boolean isFirstStartScheduler() {
        return firstStartScheduler;
    }

    public void setFirstStartScheduler(boolean firstStartScheduler) {
        this.firstStartScheduler = firstStartScheduler;
    }

    public long getCreateUpTime() {
        return createUpTime;
    }

    public Map<String, Object> getRequestData() {
        return requestData;
    }
}
