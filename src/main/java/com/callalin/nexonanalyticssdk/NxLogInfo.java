/*
 * Holds one shared, process-wide store of the header values attached to log records: device, app,
 * network and user identifiers, a sequence counter, and the timing values used to stamp records.
 * initialize fills the identifiers from the context and the caller's client map, resets the
 * sequence counter to zero, and reads an optional resource identifier from external storage.
 * loadSystemInfo and loadADID are not called by initialize and must be called on their own to fill
 * the remaining fields. getCurrentTime adds the time elapsed since the stored init uptime to a
 * base time cached from the database, so setInitUpTime and setCurrentLogKey must be set before
 * times are read. Two static sets record funnel names and once-only log keys for the life of the
 * class.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single enum constant gives exactly one instance per class loader, and getInstance returns that
 * same constant.
 */
enum NxLogInfo {

    INSTANCE;

    /*
        protocol field define
     */
    //===================================================
    // static field
    //===================================================
    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.2.4.2";

    //For Header
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_CURRENT_STEP = "currentstep";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_CREATE_DATE = "createdate";
    public static final String KEY_TIME_SYNC = "timesync";
    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_TPATYPE = "tpatype";
    public static final String KEY_ADID = "adid";
    public static final String KEY_MID = "mid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_OSNAME = "osname";
    public static final String KEY_OSPLATFORM = "osplatform";
    public static final String KEY_DEVICENAME = "devicename";
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_APPVERSIONCODE = "appversioncode";
    public static final String KEY_APPLOCALE = "applocale";
    public static final String KEY_UMK = "umk";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";
    public static final String KEY_TOY_VERSION = "toyVersion";
    public static final String KEY_APPID = "appid";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_CARRIERNAME = "carriername";

    //For Funnel
    public static final String KEY_MOBILE_FUNNEL_TYPE = "Mobile_Funnel";
    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_COMMENT = "comment";

    //For externalTimeBased
    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";

    //for NxLog Developers
    public static final String KEY_LOG_SERVER = "logServer";
    public static final String KEY_CREATE_UP_TIME = "createUpTime";
    public static final String KEY_DEV_LOG_TYPE = "NXLog_DevLog";
    public static final String KEY_DEV_MESSAGE = "message";
    public static final String KEY_DEV_LEVEL = "level";
    public static final String KEY_ERROR_CODE = "errorCode";

    //default case
    public static final String KEY_STABILITY_TYPE = "stability";
    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public static final String KEY_NULL_TYPE = "null_type";

    //default value
    public static final String VALUE_DEFAULT_TYPE = "log";
    /**
     * This value and the create-date text below are placeholders put into every header map; once a
     * record is serialized, the header builder swaps them for real values by searching for this
     * exact text.
     */
    public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";
    public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";
    /**
     * Written unchanged as the current step of every header.
     */
    public static final int VALUE_EXECUTION_STAGE = 4;
    public static final int VALUE_STAGE_INVALID_CODE = -9999;

    //===================================================
    // static field
    //===================================================
    public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";
    public static final String VALUE_NXLOG_VERSION = "1.0.0";

    //===================================================
    // field
    //===================================================
    //for Header
    private int prevStage = -3;
    private Map<String, Object> userInfo;
    private Map<String, Object> gameClientInfo;
    private String mid;
    private String osName;
    private String appId;
    private String uuid2;
    private String deviceName;
    private long appVersionCode;
    private String appVersion;
    /**
     * Keeps this text until loadADID succeeds or setAdid is called; a failed lookup leaves the
     * previous value in place.
     */
    private String adid = "NotLoaded";
    private String toyVersion;
    private String clientIPAddress;
    private String osPlatform;
    private String resourceUserIdentifier;
    private String carrierName;
    /**
     * Stays null until initialize or setSequenceNo runs, so calling getSequenceNo before either
     * one throws a NullPointerException.
     */
    private AtomicLong seqNo = null;

    //for logBody
    private long initUpTime;
    private boolean timeSync;
    private long baseTime;
    /**
     * Picks the database row that getCurrentTime reads its base time from, and is also used to
     * build the session id.
     */
    private long currentLogKey;

    //for dev log
    private String logServer;
    private int devLogLevel = 99999;

    //registered names
    private static Set<String> onceTypeContainer = new HashSet<>();
    private static Set<String> funnelNameContainer = new HashSet<>();

    //shared preference
    private NxSharedPreference sharedPreference;

    private NxLogInfo() {

    }

    public static NxLogInfo getInstance() {

        return INSTANCE;
    }

    /**
     * The clArray map must be non-null and mutable, and any mid entry in it must be a String. Its
     * mid entry is overwritten with the device mid. The same map object is then stored as
     * gameClientInfo, so later changes the caller makes to it appear in headers. userInfo is reset
     * to null, so setExtraUserInfo returns false until setUserInfo is called again.
     */
    public void initialize(Context context, Map<String, Object> clArray) {
        String appId = context.getApplicationContext().getPackageName();

        clArray.put(KEY_MID, midForDevice(context, (String) clArray.get(KEY_MID)));

        setGameClientInfo(clArray);
        setMid((String) clArray.get(KEY_MID));
        setUuid2(NxUtils.loadMachineId(context));
        setClientIPAddress(NxUtils.getLocalIpV4Address());
        setUserInfo(null);
        setAppId(appId);
        setCarrierName(loadCarrierName(context));

        // The existing counter object is reused and set to zero, so a counter passed in through
        // setSequenceNo is reset as well. Because getSequenceNo increments before it returns, the
        // first log after initialize gets number 1.
        if (seqNo == null) {
            seqNo = new AtomicLong(0);
        }
        seqNo.set(0);

        loadResourceUserIdentifier();
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread. Any exception it throws,
     * including the one for that case, is logged, and the method then returns the earlier adid,
     * which is "NotLoaded" if no load has worked.
     */
    public String loadADID(Context context) {

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adid = adInfo.getId();
        } catch (Exception e) {
            NxLogcat.e("loadADID Exception : " + e.getMessage());
        }

        return adid;
    }

    /**
     * Returns the network operator name. It returns an empty string when the SIM operator code is
     * null or empty, for example when there is no SIM.
     */
    public String loadCarrierName(Context context) {
        String carrier;
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = mTelephonyManager.getNetworkOperatorName();

        String simNumber = mTelephonyManager.getSimOperator();
        if (simNumber == null || simNumber.isEmpty()) {
            carrier = "";
        }

        NxLogcat.i("This phone Carrier name : " + carrier + ", sim : " + simNumber);
        return carrier;
    }

    /**
     * The method returns false when getExternalFilesDir gives null, because the resulting
     * NullPointerException is caught. The identifier is replaced only when the second file exists,
     * so a value from an earlier call survives otherwise. If the second file is empty, readLine
     * gives null, and the identifier becomes null; the header builder treats null as absent.
     */
    public boolean loadResourceUserIdentifier() {

        /*
         * <external files dir>/resources holds the path of the file
         * whose first line is the resource user identifier
         */
        boolean result;
        Context context = NxContextManager.getInstance().getContext();
        String path = null;
        File idListPath;
        try {
            path = context.getExternalFilesDir(null).getCanonicalPath() + "/resources";
            idListPath = new File(path);
        } catch (NullPointerException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + "path : " + path + ", error : " + e.toString());
            return false;
        } catch (IOException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }

        if (!idListPath.exists()) {
            NxLogcat.i("Resource identifier file is not exist!");
            return false;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(idListPath));
            // The first line of the resources file is a path. If that path is missing, result is
            // still true but no identifier is set. An empty file makes readLine return null, and
            // the method then returns false.
            String idDataLine = br.readLine();
            if (idDataLine == null) {
                NxLogcat.i("Resource identifier file is empty!");
                return false;
            }
            File idDataPath = new File(idDataLine);
            if (idDataPath.exists()) {
                // The first reader is closed before the variable is reused. Without this the first
                // file handle would never be closed, because the finally block closes only the
                // reader held at the end.
                NxUtils.close(br);
                br = new BufferedReader(new FileReader(idDataPath));
                setResourceUserIdentifier(br.readLine());
            }
            result = true;
        } catch (FileNotFoundException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            result = false;
        } catch (IOException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            result = false;
        } finally {
            NxUtils.close(br);
        }

        return result;
    }

    /**
     * A value already stored in preferences always wins over the caller's mid. Only when the
     * preference reports "isNotExist" is the caller's mid, or a new UUID if that mid is null,
     * saved and returned. Example: a first run with mid "A" stores "A", and a later run passing
     * "B" still returns "A".
     */
    public String midForDevice(Context context, final String mid) {
        String deviceUUID;
        sharedPreference = new NxSharedPreference();

        deviceUUID = sharedPreference.getUuidInNxPreference(context);
        if (deviceUUID.equals("isNotExist")) {
            if (mid != null) {
                NxLogcat.d("UUID is not exist In preference!");
                deviceUUID = mid;
            } else {
                deviceUUID = NxUtils.generateUUID();
            }
            sharedPreference.setDataInNxPreference(context, NxLogInfo.KEY_MID, deviceUUID);
        }

        return deviceUUID;
    }

    /**
     * osPlatform is always set to "Mobile" here, not read from the system info.
     */
    public void loadSystemInfo() {

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();

        setDeviceName(systemInfo.getDeviceName());
        setOsName(systemInfo.getOsName());
        setOsPlatform("Mobile");
        setAppVersionCode(systemInfo.getVersionCode());
        setAppVersion(systemInfo.getVersionName());
    }

    /**
     * Only adds to an existing non-empty userInfo map, and it changes the very map that was passed
     * to setUserInfo.
     */
    public boolean setExtraUserInfo(final String key, final String value) {

        if (NxUtils.isNullOrEmpty(userInfo)) {
            return false;
        } else {
            userInfo.put(key, value);
            return true;
        }
    }

    /**
     * Returns true for any non-empty list, even when every name was already registered; the set
     * ignores duplicates.
     */
    public static boolean setFunnelNames(List<String> funnelNames) {
        if (funnelNames == null || funnelNames.isEmpty()) {
            return false;
        }

        for (String name : funnelNames) {
            checkAndSetFunnelName(name);
        }

        return true;
    }

    /**
     * Returns true only the first time a name is added and false after that, so callers can use it
     * as a first-seen check.
     */
    public static boolean checkAndSetFunnelName(String funnelName) {
        return funnelNameContainer.add(funnelName);
    }

    public static boolean checkAndSetOnlyOnceType(String keyName) {
        return onceTypeContainer.add(keyName);
    }

    public void setPrevStage(final int stage) {
        prevStage = stage;
    }

    public int getPrevStage() {
        return prevStage;
    }

    /**
     * Increments before it returns, and the counter is atomic, so concurrent callers each receive
     * a distinct number.
     */
    public long getSequenceNo() {
        return seqNo.incrementAndGet();
    }

    public String getToyVersion() {
        return toyVersion;
    }

    public void setToyVersion(String toyVersion) {
        this.toyVersion = toyVersion;
    }

    public String getAdid() {
        return this.adid;
    }

    public String getMid() {
        return this.mid;
    }

    public String getUuid2() {
        return this.uuid2;
    }

    public String getClientIPAddress() {
        return this.clientIPAddress;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public long getCurrentLogKey() {
        return currentLogKey;
    }

    public void setCurrentLogKey(long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    public Map<String, Object> getGameClientInfo() {
        return gameClientInfo;
    }

    public void setInitUpTime(long upTime) {
        this.initUpTime = upTime;
    }

    public long getInitUpTime() {
        return initUpTime;
    }

    public void setIpAdress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public String getOsName() {
        return osName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getOsPlatform() {
        return this.osPlatform;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public void setSequenceNo(AtomicLong sequenceNo) {
        this.seqNo = sequenceNo;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOsPlatform(String osPlatform) {
        this.osPlatform = osPlatform;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameClientInfo(Map<String, Object> gameClientInfo) {
        this.gameClientInfo = gameClientInfo;
    }

    public int getDevLogLevel() {
        return devLogLevel;
    }

    public void setDevLogLevel(int devLogLevel) {
        this.devLogLevel = devLogLevel;
    }

    /**
     * The base time for currentLogKey is loaded once and cached. If the database returns 0,
     * nothing is cached and 0 is returned, so the next call tries again. A database error stops
     * the log manager, records the exception and returns 0. Example: a base time of 5000, an init
     * uptime of 2000 and an elapsed realtime of 7500 give 5000 + 5500 = 10500.
     */
    public long getCurrentTime() {

        if (getBaseTime() == 0) {
            try {
                NxDatabase db = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
                long baseTime = db.getBaseTime(currentLogKey);
                if (baseTime == 0) {
                    return 0;
                }
                setBaseTime(baseTime);
            } catch (NxDatabaseException ex) {
                NxLogManager.getInstance().stop();

                NxExceptionManager exceptionManager = new NxExceptionManager();
                exceptionManager.writeException(ex);
                return 0;
            }
        }

        return getBaseTime() + getSdkPlayTime();
    }

    /**
     * @return SDK 초기화 이후 경과한 시간
     */
    public long getSdkPlayTime() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so changes to the
        // wall clock do not affect the difference.
        long runTime = SystemClock.elapsedRealtime();
        return getTargetUpTimeInSdk(runTime);
    }

    /**
     * If initUpTime was never set, it is 0 and the result is simply the time since boot.
     */
    public long getTargetUpTimeInSdk(long targetUpTime) {
        targetUpTime -= getInitUpTime();
        return targetUpTime;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }

    public String getResourceUserIdentifier() {
        return resourceUserIdentifier;
    }

    public void setResourceUserIdentifier(String resourceUserIdentifier) {
        this.resourceUserIdentifier = resourceUserIdentifier;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }
}
