package com.callalin.nexonanalyticssdk.feature.infouser;

import java.util.Map;

/**
 * The user info that is logged periodically while it is scheduled.
 */
public class NxInfoUser {
    private static final NxInfoUser INSTANCE = new NxInfoUser();

    /**
     * Volatile so a value written on one thread is seen by the scheduled worker on another.
     */
    private volatile boolean scheduledInfoUserFlag;
    /**
     * Null until set; a map must be set before putInfoUserData, which writes into it directly.
     */
    private volatile Map<String, Object> periodicInfoUserData;

    private NxInfoUser() {
    }

    public static NxInfoUser getInstance() {
        return INSTANCE;
    }

    public boolean isScheduledInfoUserFlag() {
        return scheduledInfoUserFlag;
    }

    public void setScheduledInfoUserFlag(boolean scheduledInfoUserFlag) {
        this.scheduledInfoUserFlag = scheduledInfoUserFlag;
    }

    public void putInfoUserData(String key, Object value) {
        periodicInfoUserData.put(key, value);
    }

    public Map<String, Object> getPeriodicInfoUserData() {
        return periodicInfoUserData;
    }

    public void setPeriodicInfoUserData(Map<String, Object> periodicInfoUserData) {
        this.periodicInfoUserData = periodicInfoUserData;
    }

    /**
     * Drops the data and the schedule flag, so the next field starts a new schedule.
     */
    public void clearPeriodicInfoUser() {
        // With the flag false again, the next field is expected to set a fresh map before it is
        // put.
        periodicInfoUserData = null;
        scheduledInfoUserFlag = false;
    }
}
