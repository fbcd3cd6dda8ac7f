package com.callalin.nexonanalyticssdk.storage;

/**
 * One stored log as the summary counts it: id, type and whether it is a counted log.
 */
public class NxDatabaseLogData {
    private long logId;
    private String logType;
    /**
     * An int rather than a boolean; callers compare its value themselves.
     */
    private int nxlogFlag;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public int getNxlogFlag() {
        return nxlogFlag;
    }

    public void setNxlogFlag(int nxlogFlag) {
        this.nxlogFlag = nxlogFlag;
    }
}
