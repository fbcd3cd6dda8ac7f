package com.callalin.nexonanalyticssdk.log;

/**
 * One field of the periodic user info.
 */
public class NxInfoUserLog {
    private final String infoUserKey;
    private final Object infoUserValue;

    public NxInfoUserLog(String infoUserKey, Object infoUserValue) {
        this.infoUserKey = infoUserKey;
        this.infoUserValue = infoUserValue;
    }

    public String getInfoUserKey() {
        return infoUserKey;
    }

    public Object getInfoUserValue() {
        return infoUserValue;
    }
}
