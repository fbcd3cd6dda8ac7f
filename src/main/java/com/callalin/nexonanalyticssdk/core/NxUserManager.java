package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user whose fields, and extra fields, go into the header of every later log.
 * Used from the engine's message thread.
 */
public class NxUserManager {
    private static final NxUserManager INSTANCE = new NxUserManager();

    private NxUserInfo userInfo;
    private Map<String, Object> userInfoMap;
    private boolean firstLogin;

    private NxUserManager() {
    }

    public static NxUserManager getInstance() {
        return INSTANCE;
    }

    public NxUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the user and drops the extra fields of the previous one; null removes the user.
     */
    public void setUserInfo(NxUserInfo userInfo) {
        // The map is built from the fields as they are now. Later edits to the passed object reach
        // getUserInfo but not the header.
        this.userInfo = userInfo;
        if (userInfo == null) {
            userInfoMap = null;
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // npsn and tpatype are always present, 0 included. The other fields are left out when null
        // or "".
        map.put("npsn", userInfo.npsn);
        putIfPresent(map, "nexonsn", userInfo.nexonSn);
        putIfPresent(map, "umk", userInfo.umk);
        map.put("tpatype", userInfo.tpaType);
        putIfPresent(map, "accountno", userInfo.accountNo);
        putIfPresent(map, "sessionid", userInfo.sessionId);
        userInfoMap = map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null && !"".equals(value)) {
            map.put(key, value);
        }
    }

    /**
     * The header fields of the user, or null without one.
     */
    public Map<String, Object> getUserInfoMap() {
        return userInfoMap;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * Adds a field to the current user's; false without a user.
     */
    public boolean setUserExtraInfo(String key, Object value) {
        // With a user, the map always holds npsn and tpatype, so only a missing user fails. The
        // key may overwrite a built field such as "npsn". All extras are lost on the next
        // setUserInfo.
        if (userInfoMap == null || userInfoMap.isEmpty()) {
            return false;
        }
        userInfoMap.put(key, value);
        return true;
    }
}
