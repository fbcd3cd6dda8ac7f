package com.callalin.nexonanalyticssdk.feature.infouser;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Logs the periodic user info ("Info_User") while there is some.
 */
public class NxInfoUserLogWorker implements Runnable {
    public static long executeTickTime = 0;

    /**
     * Default period: 60000 ms, one minute.
     */
    private long infoUserPeriod = 60000;
    private TimeUnit infoUserTimeType = TimeUnit.MILLISECONDS;

    public long getInfoUserPeriod() {
        return infoUserPeriod;
    }

    public TimeUnit getInfoUserTimeType() {
        return infoUserTimeType;
    }

    @Override
    public void run() {
        // Stamped before the empty check, so every run is recorded even when nothing is logged.
        NxInfoUserLogWorker.executeTickTime = SystemClock.elapsedRealtime();
        Map<String, Object> data = NxInfoUser.getInstance().getPeriodicInfoUserData();
        if (data == null || data.isEmpty()) {
            return;
        }
        // Logs a copy, so later puts into the shared map do not change this log's body.
        NxMsgHandlerThread.getInstance().enqueueInnerLog(new NxCustomLog(NxLogInfo.KEY_INFO_USER_TYPE, new HashMap<>(data)));
    }
}
