package com.callalin.nexonanalyticssdk.feature.config;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

/**
 * Asks the analytics host for its time and hands the answer, with the round trip, to the
 * callback. Without an answer the callback is not called.
 */
public class NxTimeSyncWorker implements Runnable {
    private static final String TIME_SYNC_PATH = "/timesync";

    private final NxTimeSyncCallback callback;

    public NxTimeSyncWorker(NxTimeSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Protocol and host are read on every run, so a changed log server applies to the next
        // sync.
        String url = NxLogSendWorker.logProtocol + "://" + NxLogSendWorker.logSendHostUri + TIME_SYNC_PATH;
        // Uptime, not wall time, so a clock change during the request cannot skew the round trip.
        long requestTime = SystemClock.elapsedRealtime();
        String timeSyncInfo = NxNetwork.getInstance().getInfo(url, null, null);
        // Round trip in ms, e.g. sent at uptime 10000 and answered at 10250 gives 250.
        long offsetLatency = SystemClock.elapsedRealtime() - requestTime;
        if (timeSyncInfo == null) {
            NxLogcat.e("Time sync failed, url : " + url);
            return;
        }
        callback.setUpTimeSyncInfo(timeSyncInfo, offsetLatency);
    }
}
