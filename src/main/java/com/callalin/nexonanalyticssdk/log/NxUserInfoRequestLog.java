package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.NxUserInfo;

/**
 * A change of the user, or of one extra user field, taken over by the engine's message thread.
 * The user is copied, so later changes to the caller's object do not reach the engine.
 */
public class NxUserInfoRequestLog {
    private NxUserInfo userInfo;
    private String userInfoExtraKey;
    private Object userInfoExtraValue;

    public NxUserInfoRequestLog(NxUserInfo userInfo) {
        // A null user stays null here rather than becoming an empty user.
        if (userInfo != null) {
            // Copied field by field; a field added to NxUserInfo must be added here too or it is
            // dropped.
            this.userInfo = new NxUserInfo();
            this.userInfo.npsn = userInfo.npsn;
            this.userInfo.nexonSn = userInfo.nexonSn;
            this.userInfo.umk = userInfo.umk;
            this.userInfo.tpaType = userInfo.tpaType;
            this.userInfo.accountNo = userInfo.accountNo;
            this.userInfo.sessionId = userInfo.sessionId;
        }
    }

    /**
     * An extra-field change leaves userInfo null.
     */
    public NxUserInfoRequestLog(String key, Object value) {
        this.userInfoExtraKey = key;
        this.userInfoExtraValue = value;
    }

    public NxUserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserInfoExtraKey() {
        return userInfoExtraKey;
    }

    public Object getUserInfoExtraValue() {
        return userInfoExtraValue;
    }
}
