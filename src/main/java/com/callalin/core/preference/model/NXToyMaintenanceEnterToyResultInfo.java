package com.callalin.core.preference.model;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The enter-toy answer saved while the game server is under maintenance: it is answered again,
 * without asking the server, until the next sending time (a minute after it was saved).
 */
public class NXToyMaintenanceEnterToyResultInfo {

    /**
     * Milliseconds: 60 * 1000 is 60000, so an answer saved at time 1000 is answered again until
     * 61000.
     */
    private static final long RESEND_AFTER_MILLIS = 60 * 1000;

    private long nextSendingTime;
    private NXToyResult enterToyResult;

    public NXToyMaintenanceEnterToyResultInfo(long savedTime, NXToyResult enterToyResult) {
        this.nextSendingTime = savedTime + RESEND_AFTER_MILLIS;
        this.enterToyResult = enterToyResult;
    }

    public long getNextSendingTime() {
        return nextSendingTime;
    }

    public NXToyResult getEnterToyResult() {
        return enterToyResult;
    }
}
