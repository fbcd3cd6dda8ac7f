package com.callalin.nexonanalyticssdk.core;

/**
 * The engine's state: -1 shut down, 0 stopped (not initialized), 1 initializing, 2 initialized
 * (workers stopped), 3 time synced, 4 running. Logs are taken in states 1 to 4.
 */
public class NxStateManager {
    public static final int STATE_SHUTDOWN = -1;
    public static final int STATE_STOP = 0;
    public static final int STATE_PROCESSING_INITIALIZE = 1;
    public static final int STATE_INITIALIZED = 2;
    public static final int STATE_COMPLETED_TIMESYNC = 3;
    public static final int STATE_RUNNING = 4;

    private static final NxStateManager INSTANCE = new NxStateManager();

    private volatile int currentState = STATE_STOP;
    /**
     * Written by the Activity callbacks and read by other threads, hence volatile.
     */
    private volatile boolean activityVisible;

    private NxStateManager() {
    }

    public static NxStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shutdown (-1) and stop (0) reject logs. Every higher state accepts them.
     */
    public boolean isValidModule() {
        return currentState > STATE_STOP;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateToString() {
        switch (currentState) {
            case STATE_SHUTDOWN:
                return "SHUTDOWN";
            case STATE_STOP:
                return "STOP";
            case STATE_PROCESSING_INITIALIZE:
                return "PROCESSING_INITIALIZE";
            case STATE_INITIALIZED:
                return "INITIALIZED";
            case STATE_COMPLETED_TIMESYNC:
                return "COMPLETED_TIMESYNC";
            // Any value not listed, not only 4, is reported as RUNNING.
            default:
                return "RUNNING";
        }
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }
}
