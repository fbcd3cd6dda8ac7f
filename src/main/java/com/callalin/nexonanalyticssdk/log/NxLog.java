package com.callalin.nexonanalyticssdk.log;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;

/**
 * One log of the engine: a type name and a body, built into header plus body by createLog when it
 * is stored. The summary type is counted in the summary table when the log is taken (2 =
 * requested; other values are not counted); only logs of the nxlog type count as sent or
 * deleted.
 */
public abstract class NxLog implements INxLog {
    public static final int SUMMARY_TYPE_NOT_COUNTED = 0;
    public static final int SUMMARY_TYPE_REQUESTED = 2;

    private final String typeName;
    private final int summaryType;
    private final boolean nxlogType;
    /**
     * Taken when the object is made, so time waiting in the queue does not shift the log's time.
     */
    private final long createUpTime = SystemClock.elapsedRealtime();
    private long passingTime;
    private Map<String, Object> log;

    protected NxLog(String typeName, int summaryType, boolean nxlogType) {
        this.typeName = typeName;
        this.summaryType = summaryType;
        this.nxlogType = nxlogType;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public int getSummaryType() {
        return summaryType;
    }

    public boolean isNxlogType() {
        return nxlogType;
    }

    /**
     * False when the log has no type or no body.
     */
    public boolean createLog(NxLogInfo logInfo) {
        NxLogCreator creator = new NxLogCreator(logInfo);
        creator.createHeaderLog();
        // A rejected body leaves log and passingTime unset.
        if (!creator.addBodyLog(typeName, getNxLogBody())) {
            return false;
        }
        // Stored relative to the init uptime; the store adds the base time of the log key.
        passingTime = createUpTime - NxTimeManager.getInstance().getInitUpTime();
        // Set last, so getLog stays null unless the whole build succeeded.
        log = creator.getLog();
        return true;
    }

    /**
     * Uptime from init to creation, e.g. created at 15000 after init at 5000 gives 10000 ms.
     */
    public long getPassingTime() {
        return passingTime;
    }

    public Map getLog() {
        return log;
    }

    public String getLogToString() {
        return NxUtils.convertMapToString(log);
    }

    @Override
    public String toString() {
        return typeName;
    }
}
