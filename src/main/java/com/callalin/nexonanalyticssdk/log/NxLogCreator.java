/*
 * Builds one log record as a map. createHeaderLog starts a new map from the log info header
 * fields, the game client info and the user info. addBodyLog then adds the type and body to that
 * same map, so it must be called after createHeaderLog. The create date and time sync are written
 * as placeholders, and fillInLogContents replaces them with the real values once the record has
 * been serialized.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxUserManager;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NxLogCreator {

    //===================================================
    // field
    //===================================================
    private Map<String, Object> mLog;
    private NxLogInfo mLogInfo;

    //===================================================
    // methods
    //===================================================
    public NxLogCreator(final NxLogInfo logInfo) {

        this.mLogInfo = logInfo;
    }

    public Map<String, Object> createHeaderLog() {

        mLog = new HashMap<>();

        // Each header uses up one sequence number, even if the record is never sent.
        mLog.put(NxLogInfo.KEY_SEQUENCE_NO, mLogInfo.getSequenceNo());
        // The session id is "N" followed by the log key plus 10000; for example, a key of 5 gives
        // "N10005".
        mLog.put(NxLogInfo.KEY_SESSION_ID, String.format(Locale.US, "N%d", mLogInfo.getCurrentLogKey() + 10000L));
        mLog.put(NxLogInfo.KEY_CREATE_DATE, NxLogInfo.VALUE_DEFAULT_CREATE_DATE);
        mLog.put(NxLogInfo.KEY_TIME_SYNC, NxLogInfo.VALUE_DEFAULT_TIME_SYNC);
        mLog.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, mLogInfo.getClientIPAddress());
        mLog.put(NxLogInfo.KEY_CURRENT_STEP, NxLogInfo.VALUE_EXECUTION_STAGE);
        mLog.put(NxLogInfo.KEY_UUID2, mLogInfo.getUuid2());
        mLog.put(NxLogInfo.KEY_ADID, mLogInfo.getAdid());
        mLog.put(NxLogInfo.KEY_VERSION, NxLogInfo.VALUE_NXLOG_VERSION);
        mLog.put(NxLogInfo.KEY_APPVERSION, mLogInfo.getAppVersion());
        mLog.put(NxLogInfo.KEY_APPVERSIONCODE, mLogInfo.getAppVersionCode());
        mLog.put(NxLogInfo.KEY_OSNAME, mLogInfo.getOsName());
        mLog.put(NxLogInfo.KEY_OSTYPE, mLogInfo.getOstype());
        mLog.put(NxLogInfo.KEY_DEVICENAME, mLogInfo.getDeviceName());
        mLog.put(NxLogInfo.KEY_COUNTRYNAME, NxSystemInfo.getInstance().getCountryName());
        mLog.put(NxLogInfo.KEY_APPLOCALE, NxSystemInfo.getInstance().getAppLocale());
        mLog.put(NxLogInfo.KEY_APPID, mLogInfo.getAppId());
        mLog.put("appplayertype", NxSystemInfo.getInstance().getEmulatorType());
        mLog.put(NxLogInfo.KEY_CARRIERNAME, mLogInfo.getCarrierName());

        if (mLogInfo.getResourceUserIdentifier() != null) {
            mLog.put(NxLogInfo.KEY_UUID, mLogInfo.getResourceUserIdentifier());
        }

        // Client info and then user info are merged after the fixed fields. Any key they share
        // with a fixed field replaces it, and a user info key replaces a client info key with the
        // same name.
        Map<String, Object> clientInfo = mLogInfo.getGameClientInfo();
        if (clientInfo != null) {
            mLog.putAll(clientInfo);
        }

        Map<String, Object> userInfo = NxUserManager.getInstance().getUserInfoMap();
        if (userInfo != null) {
            mLog.putAll(userInfo);
        }

        return mLog;
    }

    /**
     * Writes the type under "type" and the body under a key equal to the type. For example, the
     * type "stability" gives {"type":"stability","stability":body}. mLog is null unless
     * createHeaderLog ran first.
     */
    public boolean addBodyLog(final String logType, final Object logBody) {

        if (logType == null || logType.isEmpty() || logBody == null) {
            return false;
        }

        mLog.put(NxLogInfo.KEY_LOG_TYPE, logType);
        mLog.put(logType, logBody);
        return true;
    }

    /**
     * Fills the caller's map and returns false, changing nothing, if either argument is null.
     */
    public boolean fillSystemLogBody(Map<String, Object> bodyMap, final NxSystemInfo nxSInfo) {

        if (bodyMap == null || nxSInfo == null) {
            return false;
        }

        bodyMap.put("os_name", nxSInfo.getOsName());
        bodyMap.put("os_platform", nxSInfo.getOsPlatform());
        bodyMap.put("device_name", nxSInfo.getDeviceName());
        bodyMap.put("app_version", nxSInfo.getVersionName());
        bodyMap.put("app_version_code", nxSInfo.getVersionCode());
        bodyMap.put("app_locale", nxSInfo.getAppLocale());
        bodyMap.put("country_name", nxSInfo.getCountryName());
        bodyMap.put("total_storage", nxSInfo.getTotalStorage());
        bodyMap.put("free_storage", nxSInfo.getFreeStorage());
        bodyMap.put("usage_storage", nxSInfo.getUsageStorage());
        bodyMap.put("total_memory", nxSInfo.getTotalMem());
        bodyMap.put("free_memory", nxSInfo.getFreeMem());
        bodyMap.put("usage_memory", nxSInfo.getUsageMem());
        bodyMap.put("network_type", nxSInfo.getNetworkType());
        return true;
    }

    /**
     * Both placeholders must appear at or after startIdx. If one is missing, indexOf returns -1
     * and replace throws. startIdx lets a builder that holds several records fill them one at a
     * time, because only the first match after it is replaced. The second search runs afresh
     * because replacing the date changes the length and shifts later offsets.
     */
    public static void fillInLogContents(int startIdx, StringBuilder sb, long createdTime, boolean isTimeSynced) {

        int offset = sb.indexOf(NxLogInfo.VALUE_DEFAULT_CREATE_DATE, startIdx);
        sb.replace(offset, offset + NxLogInfo.VALUE_DEFAULT_CREATE_DATE.length(), NxUtils.convertToTimeString(createdTime));

        offset = sb.indexOf(NxLogInfo.VALUE_DEFAULT_TIME_SYNC, startIdx);
        sb.replace(offset, offset + NxLogInfo.VALUE_DEFAULT_TIME_SYNC.length(), String.valueOf(isTimeSynced));

    }

    public Map<String, Object> getLog() {
        return mLog;
    }

    @Override
    public String toString() {
        return NxUtils.convertMapToString(mLog);
    }

}
