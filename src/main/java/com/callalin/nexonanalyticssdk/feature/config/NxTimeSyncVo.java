package com.callalin.nexonanalyticssdk.feature.config;

/**
 * The time-sync server's answer: whether logging is on, the log server, the server time
 * (yyyy-MM-ddTHH:mm:ss.SSS in UTC, more may follow) and the client's address as the server saw it.
 */
public class NxTimeSyncVo {
    private boolean nxlogFlag;
    private String logServer;
    /**
     * NxUtils.convertToUnixTime reads this form in UTC and ignores any text after the
     * milliseconds.
     */
    private String syncedTime;
    private String ipAddress;

    public boolean isNxlogFlag() {
        return nxlogFlag;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getSyncedTime() {
        return syncedTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
