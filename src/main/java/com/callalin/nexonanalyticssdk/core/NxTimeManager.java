package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

/**
 * The engine's clock: a base time (device time at start, then the synced server time) plus the
 * uptime passed since the init uptime, and the foreground enter and leave uptimes.
 */
public class NxTimeManager {
    private static final NxTimeManager INSTANCE = new NxTimeManager();

    private volatile long initUpTime;
    private volatile long baseTime;
    private volatile long foregroundEnterUpTime;
    private volatile long foregroundLeaveUpTime;

    private NxTimeManager() {
    }

    public static NxTimeManager getInstance() {
        return INSTANCE;
    }

    public long getInitUpTime() {
        return initUpTime;
    }

    /**
     * Must be set together with the base time. getCurrentTime adds the uptime passed since this
     * value, so a mismatched pair shifts every timestamp.
     */
    public void setInitUpTime(long initUpTime) {
        this.initUpTime = initUpTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    /**
     * 0 while no base time is known.
     */
    public long getCurrentTime() {
        if (baseTime == 0) {
            return 0;
        }
        // Uses elapsedRealtime, so wall-clock changes do not move it. Base 1,000,000, init uptime
        // 5,000 and now 8,000 give 1,003,000.
        return baseTime + (SystemClock.elapsedRealtime() - initUpTime);
    }

    public void setForegroundEnterUpTime(long upTime) {
        foregroundEnterUpTime = upTime;
    }

    public void setForegroundLeaveUpTime(long upTime) {
        foregroundLeaveUpTime = upTime;
    }

    /**
     * How long the game stayed in the background before its last return; 0 if it never left.
     */
    public long getBackgroundStayTime() {
        // When enter is before leave, the game is in the background now and 0 is returned. Leave
        // 10,000 and enter 25,000 give 15,000.
        if (foregroundLeaveUpTime == 0 || foregroundEnterUpTime < foregroundLeaveUpTime) {
            return 0;
        }
        return foregroundEnterUpTime - foregroundLeaveUpTime;
    }
}
