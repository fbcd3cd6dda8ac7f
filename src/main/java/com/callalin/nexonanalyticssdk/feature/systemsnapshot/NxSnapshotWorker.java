/*
 * Takes one system snapshot per run and is meant to be scheduled periodically. Each run records
 * its start time, builds a snapshot log from the app context and queues it on the message handler
 * thread.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;

import java.util.concurrent.TimeUnit;

/**
 * Worker for system snapshot
 */
public class NxSnapshotWorker implements Runnable {
    public static long executeTickTime = 0;

    private long snapshotPeriod = 600000;
    private TimeUnit snapshotTimeType = TimeUnit.MILLISECONDS;

    public long getSnapshotPeriod() {
        return snapshotPeriod;
    }

    public void setSnapshotPeriod(long snapshotPeriod) {
        this.snapshotPeriod = snapshotPeriod;
    }

    public TimeUnit getSnapshotTimeType() {
        return snapshotTimeType;
    }

    public void setSnapshotTimeType(TimeUnit snapshotTimeType) {
        this.snapshotTimeType = snapshotTimeType;
    }

    @Override
    public void run() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so this shared
        // timestamp is not moved by wall clock changes.
        NxSnapshotWorker.executeTickTime = SystemClock.elapsedRealtime();
        NxSystemSnapshotLog snapshotLog = new NxSystemSnapshotLog(null);
        // Dynamic info is loaded on every run, so each snapshot tells this moment.
        snapshotLog.createSystemSnapshotBody(NxContextManager.getInstance().getContext());
        NxMsgHandlerThread.getInstance().enqueueInnerLog(snapshotLog);
    }
}
