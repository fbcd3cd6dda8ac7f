/*
 * Builds a summary log on each run and hands it to the message handler thread, and separately
 * seeds a summary begin time in the database. initalizeSummaryBeginTime keeps any stored value and
 * writes the current time only when none is stored. run() records its start tick in the shared
 * static executeTickTime before building the log.
 */
package com.callalin.nexonanalyticssdk.feature.summary;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.log.NxSummaryLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxLogSummaryWorker implements Runnable {
    /**
     * Shared by all instances: the SystemClock.elapsedRealtime() of the latest run, set before the
     * body is built, so runs that stop early still update it.
     */
    public static long executeTickTime = 0;

    /**
     * 180000 with the default MILLISECONDS unit is three minutes; value and unit have separate
     * setters, so change them together.
     */
    private long summaryPeriod = 180000;
    private TimeUnit summaryTimeType = TimeUnit.MILLISECONDS;

    public long getSummaryPeriod() {
        return summaryPeriod;
    }

    public void setSummaryPeriod(long summaryPeriod) {
        this.summaryPeriod = summaryPeriod;
    }

    public TimeUnit getSummaryTimeType() {
        return summaryTimeType;
    }

    public void setSummaryTimeType(TimeUnit summaryTimeType) {
        this.summaryTimeType = summaryTimeType;
    }

    /**
     * A stored 0 counts as missing, and a current time of 0 returns false without writing. A
     * database failure stops the scheduler with -1 and reports the exception.
     */
    public static boolean initalizeSummaryBeginTime() {
        //이전 SummaryLog BeginTime 조회
        NxDatabase nxDao = NxDatabase.getInstance(NxContextManager.getInstance().getContext());

        try {
            long beginTime = nxDao.getSummaryBeginTime();
            if (beginTime == 0) {
                beginTime = NxTimeManager.getInstance().getCurrentTime();
                if (beginTime == 0)
                    return false;

                nxDao.insertSummaryBeginTime(beginTime);
            }
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
            return false;
        }

        return true;
    }


    @Override
    public void run() {
        NxLogSummaryWorker.executeTickTime = SystemClock.elapsedRealtime();

        try {
            NxSummaryLog nxSummaryLog = new NxSummaryLog();
            // When no body can be built the run ends without enqueueing anything.
            if(!nxSummaryLog.createSummaryLogBody()) {
                return;
            }

            NxMsgHandlerThread.getInstance().enqueueInnerLog(nxSummaryLog);
            NxLogcat.d("SummaryLog is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());

        }
        catch (Exception e) {
            // Exceptions are logged and swallowed, not thrown out of run().
            NxLogcat.e("NxLogSummaryWorker(), Error : " + e.getMessage());
        }

    }
}
