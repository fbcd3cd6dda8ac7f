package com.callalin.nexonanalyticssdk.callback;

/**
 * Receives the time-sync answer and the round trip it took, in milliseconds.
 */
public interface NxTimeSyncCallback {
    void setUpTimeSyncInfo(String timeSyncInfoJson, long offsetLatency);
}
