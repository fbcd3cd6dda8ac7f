/*
 * Process-wide holder for the identifiers, device attributes and app attributes that log records
 * carry, plus the map key names and fixed values used to build those records. initialize() must
 * run first: it resolves the MID, writes it into the caller's game client map and keeps that map,
 * then loads the machine id, local IPv4 address, package name, carrier name and resource
 * identifier before it sets initLogInfo. loadADID() and loadSystemInfo() are separate calls that
 * fill in the advertising id and the device, OS and app version fields. getSequenceNo() hands out
 * increasing numbers starting at 1. Most other members are plain getters and setters over these
 * fields.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An enum with one constant, so the JVM creates the instance once and getInstance() always returns
 * that same object.
 */
public enum NxLogInfo {
    INSTANCE;


    // Key type
    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_APPID = "appid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_SERVICE_ID = "serviceid";

    public static final String KEY_UUID = "uuid";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_MID = "mid";
    public static final String KEY_ADID = "adid";

    public static final String KEY_OSTYPE = "ostype";
    public static final String KEY_OSNAME = "osname";
    public static final String KEY_DEVICENAME = "devicename";
    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_CARRIERNAME = "carriername";
    public static final String KEY_APPLOCALE = "applocale";
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_APPVERSIONCODE = "appversioncode";

    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";

    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";
    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_CREATE_DATE = "createdate";
    public static final String KEY_CREATE_UP_TIME = "createUpTime";
    public static final String KEY_TIME_SYNC = "timesync";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_COMMENT = "comment";

    public final static String KEY_CURRENT_STEP = "currentstep";
    public final static String KEY_ERROR_CODE = "errorCode";

    public final static String KEY_DEV_LOG_TYPE = "NXLog_DevLog";
    public final static String KEY_DEV_LEVEL = "level";
    public final static String KEY_DEV_MESSAGE = "message";

    public final static String KEY_INFO_USER_TYPE = "Info_User";
    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public final static String ONLYONCE_PRE_TAG = "OncePerKeyLog_";

    public static final String KEY_NULL_TYPE = "null_type";

    public static final String KEY_STABILITY_TYPE = "stability";

    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.3.8.0";

    public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";
    public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";

    public static final String VALUE_DEFAULT_TYPE = "log";

    public static final int VALUE_OSTYPE_ANDROID = 2;

    public final static String VALUE_NXLOG_VERSION = "1.0.0";


    public final static String KEY_MOBILE_FUNNEL_TYPE = "Mobile_Funnel";
    public static final int VALUE_EXECUTION_STAGE = 4;
    public static final int VALUE_STAGE_INVALID_CODE = -9999;

    /**
     * Set to -3 by the constructor and stays there until setPrevStage is called.
     */
    private int prevStage;
    private boolean initLogInfo;
    private String toyVersion;
    /**
     * Holds "NotLoaded" until loadADID succeeds. A failed load leaves the earlier value in place.
     */
    private String adid;
    private String mid;
    private String uuid2;
    private String clientIPAddress;
    private long currentLogKey;
    private Map<String, Object> gameClientInfo;
    private String appId;
    /**
     * Created lazily in getSequenceNo. While it is null, the next number handed out is 1.
     */
    private AtomicLong sequenceNo;
    private String appVersion;
    private long appVersionCode;
    private String osName;
    private String deviceName;
    private int ostype = VALUE_OSTYPE_ANDROID;
    private String carrierName;
    private int devLogLevel = 99999;

    private String logServer;
    private boolean timeSync;
    private String resourceUserIdentifier;
    private boolean enterGameScreen;
    private String serviceId;
    private NxSharedPreference sharedPreference;

    /**
     * Static and kept for the life of the process. It records every tag passed to
     * checkAndSetOnlyOnceType.
     */
    private static Set<String> onceTypeContainer = new HashSet<>();

    private NxLogInfo() {
        this.prevStage = -3;
        this.initLogInfo = false;
        this.adid = "NotLoaded";
        this.sequenceNo = null;
    }

    public static NxLogInfo getInstance() {
        return NxLogInfo.INSTANCE;
    }

    /**
     * The map must be non-null and mutable, because the MID is put into it and it is kept by
     * reference, so later changes by the caller are seen here. The resource identifier is read
     * through NxContextManager's context, not the one passed in. If any step throws, initLogInfo
     * stays false.
     */
    public void initialize(Context applicationContext, Map<String, Object> gameClientInfo) {
        String MID = midForDevice(applicationContext,
                (String) gameClientInfo.get(NxLogInfo.KEY_MID)
        );
        // Overwrites whatever MID the caller supplied with the resolved one, so the map and the
        // mid field agree.
        gameClientInfo.put(KEY_MID, MID);
        mid = MID;
        this.gameClientInfo = gameClientInfo;
        uuid2 = NxUtils.loadMachineId(applicationContext);
        clientIPAddress = NxUtils.getLocalIpV4Address();
        appId = applicationContext.getApplicationContext().getPackageName();
        carrierName = loadCarrierName(applicationContext);
        loadResourceUserIdentifier();
        initLogInfo = true;
    }

    /**
     * The advertising id library call blocks and fails on the main thread. Any exception is
     * logged, and the previous adid, at first "NotLoaded", is returned.
     */
    public String loadADID(Context applicationContext) {
        try {
            adid = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).getId();
            NxLogcat.w("load Adid : " + adid);
        } catch (Exception e) {
            NxLogcat.e( "loadADID, Exception : " + e.getMessage());
        }
        return adid;
    }

    public String loadCarrierName(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String simOperator = manager.getSimOperator();
        // A network operator name without a SIM operator code still gives an empty carrier name.
        // For example, no SIM but a visible network yields "".
        if ( (simOperator == null) || simOperator.isEmpty()){
            carrierName = "";
        }
        NxLogcat.i("This phone Carrier name : " + carrierName + ", sim : " + simOperator);
        return carrierName;
    }

    // The "resources" file holds the path of the file that contains the identifier
    public boolean loadResourceUserIdentifier() {
        Context context = NxContextManager.getInstance().getContext();
        BufferedReader bufferedReader = null;
        String path = null;
        try {
            // getExternalFilesDir can return null. The resulting NullPointerException is caught
            // below, and the method returns false.
            path = context.getExternalFilesDir(null).getCanonicalPath() + File.separator + "resources";
            File file = new File(path);
            if(file.exists()) {
                bufferedReader = new BufferedReader(new FileReader(file));
                // Only the first line is used, as a path. An empty file gives null, and new
                // File(null) throws a NullPointerException, which is caught and returns false.
                path = bufferedReader.readLine();
                file = new File(path);
                if(file.exists()) {
                    // The first reader is closed before the variable is reused, so the finally
                    // block only has to close the second one.
                    NxUtils.close(bufferedReader);
                    bufferedReader = new BufferedReader(new FileReader(file));
                    // Only the first line becomes the identifier. If the target file does not
                    // exist, the identifier is left unchanged and the method still returns true.
                    resourceUserIdentifier = bufferedReader.readLine();
                }
            } else {
                NxLogcat.i("Resource identifier file is not exist!");
                return false;
            }
        }
        catch (FileNotFoundException e){
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }
        catch (IOException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }
        catch (NullPointerException e) {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), path : " + path + ", error : " + e.toString());
            return false;
        }
        finally {
            NxUtils.close(bufferedReader);
        }
        return true;
    }

    /**
     * A value already stored in preferences wins. Otherwise the game-supplied MID is used, and
     * failing that a new UUID. Whatever is chosen in that case is persisted under KEY_MID.
     * Example: with nothing stored and gameMid "g1", the method stores and returns "g1".
     */
    public String midForDevice(Context applicationContext, String gameMid) {
        // A new preference helper is created on every call and replaces the field.
        sharedPreference = new NxSharedPreference();
        String MID = sharedPreference.getUuidInNxPreference(applicationContext);
        if(MID.equals("isNotExist")) {
            if(gameMid != null) {
                NxLogcat.d("UUID is not exist In preference!");
                MID = gameMid;
            } else {
                MID = NxUtils.generateUUID();
            }
            sharedPreference.setDataInNxPreference(applicationContext, NxLogInfo.KEY_MID, MID);
        }
        return MID;
    }

    /**
     * Not called by initialize. Until it runs, the device name, OS name and app version fields
     * keep their defaults or any values set through the setters.
     */
    public void loadSystemInfo() {
        NxSystemInfo sysInfo = NxSystemInfo.getInstance();
        this.deviceName = sysInfo.getDeviceName();
        this.osName = sysInfo.getOsName();
        this.appVersionCode = sysInfo.getVersionCode();
        this.appVersion = sysInfo.getVersionName();
    }

    /**
     * Returns true only the first time a tag is seen. For example, "A" gives true, and "A" again
     * gives false.
     */
    public static boolean checkAndSetOnlyOnceType(String tag) {
        return onceTypeContainer.add(tag);
    }

    public void setPrevStage(int prevStage) {
        this.prevStage = prevStage;
    }

    public int getPrevStage() {
        return prevStage;
    }

    /**
     * Synchronized so that the lazy creation happens once when callers race. The first call after
     * creation returns 1, the next 2, and so on.
     */
    public synchronized long getSequenceNo() {
        if (sequenceNo == null) {
            sequenceNo = new AtomicLong(0);
            sequenceNo.set(0L);
            NxLogcat.d("Set sequenceNo 0");
        }
        return sequenceNo.incrementAndGet();
    }

    public String getToyVersion() {
        return this.toyVersion;
    }

    public void setToyVersion(String tv) {
        this.toyVersion = tv;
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

    public long getCurrentLogKey() {
        return this.currentLogKey;
    }

    public void setCurrentLogKey(long key) {
        this.currentLogKey = key;
    }

    public Map<String, Object> getGameClientInfo() {
        return this.gameClientInfo;
    }

    /**
     * Writes the same field as setClientIPAddress.
     */
    public void setIpAdress(String address) {
        this.clientIPAddress = address;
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
        return deviceName;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String server) {
        logServer = server;
    }

    public void setUuid2(String uuid) {
        uuid2 = uuid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setClientIPAddress(String ip) {
        clientIPAddress = ip;
    }

    /**
     * The next getSequenceNo continues from the given counter's current value plus one. Passing
     * null makes it restart at 1.
     */
    public void setSequenceNo(AtomicLong atomicLong) {
        sequenceNo = atomicLong;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public void setAppVersionCode(long code) {
        appVersionCode = code;
    }

    public void setOsName(String name) {
        osName = name;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameClientInfo(Map<String, Object> map) {
        gameClientInfo = map;
    }

    public int getDevLogLevel() {
        return devLogLevel;
    }

    public void setDevLogLevel(int ll) {
        devLogLevel = ll;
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

    public boolean isEnterGameScreen() {
        return enterGameScreen;
    }

    public void setEnterGameScreen(boolean enterGameScreen) {
        this.enterGameScreen = enterGameScreen;
    }

    /**
     * True only after every step of initialize has completed.
     */
    public boolean isInitLogInfo() {
        return initLogInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getOstype() {
        return ostype;
    }

    public void setOstype(int ostype) {
        this.ostype = ostype;
    }
}
