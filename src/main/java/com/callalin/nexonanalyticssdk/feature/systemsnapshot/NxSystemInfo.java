/*
 * Holds one process-wide snapshot of device, app and runtime state in a single enum instance that
 * callers read through getters. initialize stores the context, runs emulator detection and loads
 * the OS, device and app version data; loadDynamicSystemInfo later refreshes network type, memory
 * and storage into the same fields. The memory, storage and connectivity loaders are synchronized
 * on the instance so they don't overlap, while getters read fields without locking. A locale or
 * country set through the setters before loadAppInfo is kept; otherwise the device default locale
 * fills them.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.callalin.nexonanalyticssdk.feature.emulator.NxEmulatorInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.io.File;
import java.util.Locale;

public enum NxSystemInfo {
    INSTANCE;

    /**
     * Only stored and returned through its setter and getter; no loader here checks it.
     */
    private boolean      systemsnapshotOn;
    private String       osName;              /*OS 이름 ex) Android 4.1.2*/
    private String       osPlatform;     /*OS 플랫폼 정보 ex) android*/
    private String       deviceName;
    private String       versionName;            /*게임버전 정보*/
    private int          versionCode;          /*게임버전 코드*/
    private String       appLocale;
    private String       countryName;

    /**
     * Memory and storage values are whole megabytes with an MB suffix, such as 2048MB, and stay
     * null until their loader runs.
     */
    private String       freeMem;            /* 사용가능 메모리 정보*/
    private String       totalMem;
    private String       usageMem;           /* 현재사용중인 메모리 정보*/

    private String       freeStorage;
    private String       totalStorage;
    private String       usageStorage;       /* 현재사용중인 스토리지 정보*/

    /**
     * One of the VALUE_NETWORK_TYPE_* strings after loadConnectState succeeds, null before that.
     */
    private String       networkType;     /* 네트워크 타입*/
    private String       emulatorType;
    /**
     * The memory and connectivity loaders need this; when it is null they return false and leave
     * their fields unchanged.
     */
    private Context applicationContext = null;


    public static NxSystemInfo getInstance(){return INSTANCE;}


    public static final String KEY_SYSTEM_TYPE = "NXLog_SystemSnapshotM";
    public static final String KEY_OS_NAME = "os_name";
    public static final String KEY_OS_PLATFORM = "os_platform";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_VERSION_CODE = "app_version_code";
    public static final String KEY_APP_LOCALE = "app_locale";
    public static final String KEY_APP_NAME = "app_name";

    public static final String KEY_FREE_MEMORY = "free_memory";
    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_USAGE_MEMORY = "usage_memory";
    public static final String KEY_FREE_STORAGE = "free_storage";
    public static final String KEY_TOTAL_STORAGE = "total_storage";
    public static final String KEY_USAGE_STORAGE = "usage_storage";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_APPSTATE = "appstate";

    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_EMULATOR_TYPE = "appplayertype";
    public static final String KEY_SYSTEM_INFO_EXTRA = "extras";


    public static final String META_KEY_SYSTEMSNAPSHOT_ON = "com.callalin.platform.AnalyticsSystemSnapshotOn";


    /* networkType 값*/
    public static final String VALUE_NETWORK_TYPE_WIFI_CONNECT = "wifi";
    public static final String VALUE_NETWORK_TYPE_MOBILE_CONNECT = "mobile";
    public static final String VALUE_NETWORK_TYPE_NOT_CONNECT = "not";


    /**
     * Prefers the label string resource; with labelRes 0 it falls back to nonLocalizedLabel, and
     * to the Not_Loaded_ApplicationName placeholder when that is null too.
     */
    public static String getApplicationName(Context context) {
        int labelResId = 0;
        String applicationName = "Not_Loaded_ApplicationName";
        ApplicationInfo applicationInfo = null;

        applicationInfo = context.getApplicationInfo();
        labelResId = applicationInfo.labelRes;

        if(labelResId == 0) {
            if(applicationInfo.nonLocalizedLabel != null)
                applicationName = applicationInfo.nonLocalizedLabel.toString();
        } else {
            applicationName = context.getString(labelResId);
        }

        return applicationName;
    }

    /**
     * Returns unknown when the package lookup fails; otherwise the manifest versionName, which can
     * itself be null.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo pInfo = getPackageInfo(context);
        if(pInfo == null)
            return "unknown";

        return pInfo.versionName;
    }



    /**
     * Looks up the app's own package with no flags; a NameNotFoundException is logged and becomes
     * a null return that callers must check.
     */
    public static PackageInfo getPackageInfo(Context context) {

        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("getPackageInfo NameNotFoundException : " + e.getMessage());
        }
        return pInfo;
    }



    /**
     * The context is stored first so the loaders can use it; memory, storage and network values
     * are not loaded here and need loadDynamicSystemInfo.
     */
    public void initialize(final Context context) {
        applicationContext = context;
        emulatorType = NxEmulatorInfo.getInstance().detectEmulator(context);
        NxLogcat.i("Emulator Type : " + emulatorType);
        loadDeviceInfo();
        loadAppInfo(context);
    }

    /**
     * Returns false without changing any field for a null context or missing package info, so the
     * locale defaults below are then not applied either.
     */
    public boolean loadAppInfo(final Context context) {
        boolean ret = false;
        if(null==context)
            return ret;

        PackageInfo pInfo = getPackageInfo(context);
        if(pInfo==null)
            return ret;

        versionName = pInfo.versionName;
        versionCode = pInfo.versionCode;

        NxLogcat.i("app_version :" + versionName + ", app_version_code:" + versionCode);


        // The default only fills an empty value, so a locale set earlier through setAppLocale
        // survives, e.g. ko_KR stays on an en_US device.
        if(appLocale == null || appLocale.isEmpty()){
            NxLogcat.i("App Locale is Using Default Value!");
            appLocale = Locale.getDefault().toString();
        }

        // Same rule for the country; Locale.getCountry() gives e.g. US and is empty for a
        // language-only default locale.
        if(countryName == null || countryName.isEmpty()){
            NxLogcat.i("Country Name is Using Default Value!");
            countryName = Locale.getDefault().getCountry();
        }


        NxLogcat.i("app_locale:" + appLocale + ", country_name:" + countryName);

        ret = true;
        return ret;

    }

    /**
     * Rebuilt on every call from the release string, e.g. Android 11, with the model from
     * Build.MODEL.
     */
    public void loadDeviceInfo() {
        osName = "Android ";
        osName += Build.VERSION.RELEASE;
        osPlatform = "android";
        deviceName = Build.MODEL;

        NxLogcat.i("OS name :" + osName + ", OS Platform : " + osPlatform + ", Device Model : " +deviceName);
    }



    /**
     * Runs the three loaders in order and ignores their false returns, so this returns false only
     * when one throws, which also skips the loaders after it.
     */
    public boolean loadDynamicSystemInfo()
    {
        try
        {
            loadConnectState();
            loadMemoryInfo();
            loadStorageInfo();
        }
        catch(Exception e)
        {
            NxLogcat.e( "loadConnectState Exception : "+e.toString());
            return false;
        }
        return true;
    }


    synchronized public boolean loadMemoryInfo() {
        boolean rtn = false;
        if(applicationContext == null) {
            return rtn;
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);

        // Bytes are divided by 1048576 with truncating integer division: totalMem 3,221,225,472
        // gives 3072MB and availMem 1,610,612,735 gives 1535MB, while usage is computed from raw
        // bytes as 1536MB, one less than 3072 minus 1535.
        totalMem = (mi.totalMem / (1024 * 1024)) + "MB";
        freeMem = (mi.availMem / (1024 * 1024)) + "MB";
        usageMem = ((mi.totalMem - mi.availMem) / (1024 * 1024)) + "MB";
        rtn = true;

        return rtn;
    }


    synchronized public boolean loadStorageInfo() {
        boolean rtn = false;
        // Both figures use the same directory choice; a StatFs failure returns -1, and -1 /
        // 1048576 truncates to 0, so it shows as 0MB.
        long totalInternalStorage = loadTotalStorage();
        long freeInternalStorage = loadFreeStorage();
        totalStorage = (totalInternalStorage / (1024 * 1024)) + "MB";
        freeStorage = (freeInternalStorage / (1024 * 1024)) + "MB";
        usageStorage = ((totalInternalStorage - freeInternalStorage) / (1024 * 1024)) + "MB";
        rtn = true;

        return rtn;
    }


    private boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    private File getAvailableStorageFile() {
        File availableStorageFile;

        // Before API 29 mounted external storage is measured; from API 29 on, or when it is not
        // mounted, the data partition is used.
        if (Build.VERSION.SDK_INT < 29 && externalMemoryAvailable()) {
            // External storage
            availableStorageFile = Environment.getExternalStorageDirectory();
        } else {
            // Internal storage
            availableStorageFile = Environment.getDataDirectory();
        }

        return availableStorageFile;
    }


    private long loadFreeStorage() {
        File availableStorageFile = getAvailableStorageFile();
        StatFs stat;
        try {
            stat = new StatFs(availableStorageFile.getPath());
        }
        catch(IllegalArgumentException e)
        {
            NxLogcat.e( "LoadFreeStorage Exception : "+e.toString());
            return -1;
        }

        long blockSize, availableBlocks;

        // Below API 18 only the int getters exist; the product is still taken in long.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }

        // For example, 4096-byte blocks × 2,000,000 available blocks gives 8,192,000,000 bytes.
        return availableBlocks * blockSize;
    }


    /**
     * Same directory choice and -1 fallback as loadFreeStorage, but with the total block count.
     */
    private long loadTotalStorage() {
        File availableStorageFile = getAvailableStorageFile();
        StatFs stat;
        try {
            stat = new StatFs(availableStorageFile.getPath());
        }
        catch(IllegalArgumentException e)
        {
            NxLogcat.e( "LoadTotalStorage Exception : "+e.toString());
            return -1;
        }

        long blockSize, totalBlocks;
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        return totalBlocks * blockSize;
    }


    /**
     * Returns true whenever the ConnectivityManager could be queried, even with no network; false
     * only for a null context or manager, leaving networkType unchanged.
     */
    synchronized public boolean loadConnectState() {
        boolean is3GConnected = false;
        boolean isWifiConnected = false;
        if(applicationContext == null) {
            NxLogcat.i("loadConnectState(), application Context is null!");
            return false;
        }

        ConnectivityManager connManager =(ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager == null)
            return false;


        // From Lollipop every known network is scanned and the flags are ORed, so one cellular
        // network among several is enough; hasTransport alone decides.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networkAll = connManager.getAllNetworks();
            for(Network network : networkAll) {
                if(network == null) {
                    continue;
                }
                NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                if(networkCapabilities == null){
                    continue;
                }

                // TRANSPORT_LOWPAN exists only from API 27, so it is tested only there and then
                // counts as mobile.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    is3GConnected |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
                } else {
                    is3GConnected |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }

                isWifiConnected |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }

        } else {
            // Before Lollipop the legacy NetworkInfo list is used, counting only WIFI and MOBILE
            // types and only when connected.
            NetworkInfo networkAll[] =connManager.getAllNetworkInfo();
            for (NetworkInfo network : networkAll) {
                if(network == null) {
                    continue;
                }

                if(network.getType() == ConnectivityManager.TYPE_WIFI)
                    isWifiConnected |= network.isConnected();

                if(network.getType() == ConnectivityManager.TYPE_MOBILE)
                    is3GConnected |= network.isConnected();
            }
        }

        // Wi-Fi takes priority: with Wi-Fi and cellular both present the result is wifi, mobile
        // only without Wi-Fi, otherwise not.
        networkType = VALUE_NETWORK_TYPE_NOT_CONNECT;
        if(isWifiConnected)
            networkType = VALUE_NETWORK_TYPE_WIFI_CONNECT;
        else if(!isWifiConnected && is3GConnected)
            networkType = VALUE_NETWORK_TYPE_MOBILE_CONNECT;

        NxLogcat.i("Connectivity state Wifi: "+isWifiConnected+", Mobile Network : " +is3GConnected);
        return true;
    }


    /*========================Getter=======================*/
    public String getTotalMem() {
        return totalMem;
    }
    public String getUsageMem() {
        return usageMem;
    }
    public String getFreeMem() {
        return freeMem;
    }

    public String getTotalStorage() {
        return totalStorage;
    }
    public String getUsageStorage() {
        return usageStorage;
    }
    public String getFreeStorage() {
        return freeStorage;
    }

    public String getNetworkType() {
        return networkType;
    }
    public String getOsName() {
        return osName;
    }
    public String getOsPlatform() {
        return osPlatform;
    }
    public String getDeviceName() {
        return deviceName;
    }

    public String getVersionName() {
        return versionName;
    }
    public int getVersionCode() {
        return versionCode;
    }

    public String getAppLocale() {
        return appLocale;
    }
    public String getCountryName() {
        return countryName;
    }

    /**
     * Takes effect when set before loadAppInfo; a null or empty value lets the device default
     * replace it on the next loadAppInfo.
     */
    public void setAppLocale(String appLocale){ this.appLocale=appLocale; }
    public void setCountryName(String countryName){ this.countryName=countryName; }

    public boolean isSystemsnapshotOn() {
        return systemsnapshotOn;
    }
    public void setSystemsnapshotOn(boolean systemsnapshotOn) { this.systemsnapshotOn = systemsnapshotOn; }
    public String getEmulatorType() {
        return emulatorType;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Changes which context the memory and connectivity loaders use from their next call;
     * initialize also sets it.
     */
    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
