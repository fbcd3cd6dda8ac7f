/*
 * Collects device, app and store facts for the patcher and opens the app's store page. Device data
 * comes straight from platform services: the sticky battery intent, locale, telephony,
 * connectivity, memory and the Play Services advertising id. Patch version queries and saves are
 * handed to PatchFileManager. Manifest meta-data is loaded into the shared appMetaData cache, and
 * every store lookup reuses it, so init can warm it early. openMarket builds its URI from a
 * configured market URL when that URL passes the prefix check; otherwise it builds one from the
 * store type chosen by meta-data, which falls back to playstore.
 */
package com.callalin.pub.bar;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

class AppUtils {

    /**
     * Shared cache of the manifest's application meta-data. The first successful lookup fills it
     * and every later lookup reads it. It stays null when the manifest declares no meta-data, so
     * each lookup then queries PackageManager again.
     */
    static Bundle appMetaData;

    // get the battery level
    static float getBatteryLevel(Intent intent) {
        // The result is a fraction, not a percent: level 45 with scale 100 gives 0.45. -1 comes
        // back only for a null intent; a missing level extra gives -1/scale instead, e.g. -0.01
        // for scale 100.
        float result = -1;

        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

            result = (float) level / scale;
        }

        return result;
    }

    // get the country of the default locale
    static String getCountry() {
        // Returns an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    static int getDownloadingPatchVersion(Context context, String key) {
        return PatchFileManager.getTempVersion(context, key);
    }

    // get the charging status of the battery
    static int getBatteryStatus(Intent intent) {
        // -1 marks a null intent. Otherwise the platform status maps to 0 for unknown or unlisted,
        // 1 discharging, 2 charging, 3 full and 4 not charging. A missing status extra reads as 0
        // and falls to the default case.
        int result = -1;

        if (intent != null) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            // Are we charging / charged?
            switch (status) {
                case BatteryManager.BATTERY_STATUS_FULL:
                    result = 3;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    result = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    result = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    result = 4;
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    result = 0;
                    break;
            }
        }

        return result;
    }

    // get the language of the default locale
    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // load the manifest's meta-data once, before the download reads the store settings
    static void init(Context context) {
        // The returned value is discarded; the call only fills appMetaData for later reads.
        getMetaDataString(context, "com.callalin.pub.store");
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static int getGroupPatchVersion(Context context, String key) {
        return PatchFileManager.getPatchVersion(context, key);
    }

    /**
     * A configured market URL that passes isMarketUrl wins. Otherwise the URL comes from the store
     * type. onestore needs the app id from NXPatcher's config; when that id is null it logs and
     * leaves the URL null. galaxystore and playstore append the package name to their store page
     * address.
     */
    private static Uri buildStoreUri(Context context) {
        String url = getMarketUrl(context);
        if (TextUtils.isEmpty(url)) {
            switch (getStoreType(context)) {
                case onestore: {
                    String appId = NXPatcher.getConfig().getAppId();
                    if (appId != null) {
                        url = "https://onesto.re/" + appId;
                    } else {
                        PatchLog.error("Could not find onestore appId.");
                    }
                    break;
                }
                case galaxystore:
                    url = "http://apps.samsung.com/appquery/appDetail.as?appId=" + getStoreAppId(context);
                    break;
                case playstore:
                default:
                    url = "https://play.google.com/store/apps/details?id=" + getStoreAppId(context);
                    break;
            }
        }

        // Null here makes openMarket return false without starting an activity.
        if (!TextUtils.isEmpty(url)) {
            return Uri.parse(url);
        }

        return null;
    }

    // check whether it is the android market or not.
    private static boolean isMarketUrl(String marketUrl) {
        // Accepts the web and app-scheme addresses of the three stores. Because of the final
        // prefix test, any string beginning with http also passes, e.g. an https page on any host.
        return  marketUrl.startsWith("https://play.google.com/store/apps/details?id=") ||
                marketUrl.startsWith("https://onesto.re/") ||
                marketUrl.startsWith("http://apps.samsung.com/appquery/appDetail.as?appId=") ||
                marketUrl.startsWith("market://details?id=") ||
                marketUrl.startsWith("onestore://common/product/") ||
                marketUrl.startsWith("samsungapps://ProductDetail/") ||
                marketUrl.startsWith("http");
    }

    static void clearPreferences(Context context) {
        // Removes every entry in the nxpub_dm preference file; apply writes to disk asynchronously
        // and reports no failure.
        SharedPreferences.Editor editor = getPreferences(context, "nxpub_dm").edit();
        editor.clear();
        editor.apply();
    }

    private static String getMetaDataString(Context context, String key) {
        return getMetaDataStringOrDefault(context, key, null);
    }

    /**
     * Any exception while loading, such as the package not being found, is printed and the default
     * returned. A key with no string value logs and also returns the default; Bundle.getString
     * returns null for values that are not strings, such as integer meta-data.
     */
    private static String getMetaDataStringOrDefault(Context context, String key, String defValue) {
        try {
            if(appMetaData == null) {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appMetaData = ai.metaData;
            }
            if(appMetaData != null) {
                String metaDataStringValue = appMetaData.getString(key);
                if (metaDataStringValue == null) {
                    PatchLog.info("Could not find value of " + key + ". instead return default. (" + defValue + ")");
                } else {
                    return metaDataStringValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    static boolean isEnabled(Context context, int keyId, String key) {
        // saveGroupPatchVersion calls this once per key and treats false as a failure for the
        // whole group.
        return PatchFileManager.saveVersion(context, keyId, key);
    }

    static boolean saveGroupPatchVersion(Context context, int keyId, Set<String> keySet) {
        // Runs once, before every per-key call in the loop.
        PatchFileManager.restoreVersionMap(context);
        boolean result = true;
        for (String key : keySet) {
            // isEnabled is evaluated before result, so every key is still processed after a
            // failure. result only records that at least one call returned false. An empty set
            // returns true.
            if (!isEnabled(context, keyId, key) && result) {
                result = false;
            }
        }
        return result;
    }

    // get device model
    static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    // get application name
    static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    // get the battery intent
    static Intent getBatteryIntent(Context context) {
        // A null receiver registers nothing and just returns the current sticky battery intent, or
        // null if there is none; both battery getters accept that null.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // get android os version
    static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Reads a hidden platform class through reflection. Any failure, such as the class or method
     * being missing or blocked, returns an empty string instead of throwing.
     */
    static String getSystemProperty(String key) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method method = spClass.getDeclaredMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    // get application version code
    static int getVersionCode(Context context) {
        // -1 signals that the package info could not be read.
        int result = -1;
        PackageInfo packageInfo = getPackageInfo2(context);

        if (packageInfo != null) {
            result = packageInfo.versionCode;
        }

        return result;
    }

    // get patcher library version
    static String getSdkVersion() {
        return "128";
    }

    // get application version name
    static String getVersionName(Context context) {
        // Null signals that the package info could not be read.
        String result = null;
        PackageInfo packageInfo = getPackageInfo2(context);

        if (packageInfo != null) {
            result = packageInfo.versionName;
        }

        return result;
    }

    // get sim operator code
    static String getSimOperatorCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator yields the MCC and MNC digits of the SIM's operator as one string.
        return manager.getSimOperator();
    }

    // get sim operator name
    static String getSimOperatorName2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }

    // get network type, e.g. wi-fi, 3g ...
    static int getNetworkType(Context context) {
        // -1 means there is no active network; otherwise the value is a ConnectivityManager TYPE_
        // constant such as TYPE_WIFI.
        int result = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            result = networkInfo.getType();
        }
        return result;
    }

    // get available memory (in bytes)
    static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    // get advertising id
    static String getAdvertisingId(Context context) {
        try {
            // This is a blocking Play Services call. A missing ads library shows up as
            // NoClassDefFoundError and is caught separately, so apps without it still get null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo != null) {
                return adInfo.getId();
            } else {
                return null;
            }
        } catch (NoClassDefFoundError e) {
            PatchLog.warn("Can not find Google Play ads library");
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            PatchLog.info("Google Play is not installed on this device");
        } catch (GooglePlayServicesRepairableException e) {
            PatchLog.info("there was a recoverable error connecting to Google Play Services");
        } catch (Exception e) {
            // Any other failure is printed and falls through to the final null.
            e.printStackTrace();
        }
        return null;
    }

    // get launcher class name
    static String getLauncherClassName(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
    }

    // get package info from package manager
    private static PackageInfo getPackageInfo2(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getMarketCode(Context context) {
        // Yields the enum constant's name, e.g. galaxystore for a meta-data value of Samsung.
        return getStoreType(context).toString();
    }

    private static StoreType getStoreType(Context context) {
        StoreType storeType;
        String store = getMetaDataString(context, "com.callalin.pub.store");
        if (store == null) {
            // 패치 SDK 자체적인 meta-data 값이 없다면, 다른 라이브러리와 호환을 위해서 tapjoy 호환 meta-data를 사용해서 값을 가져온다.
            store = getMetaDataString(context, "com.tapjoy.appstore");
            if (store != null) {
                PatchLog.info("Could not find store key. instead use other sdk's store key.");
            }
        }

        // Matching ignores case, so PlayStore and GOOGLE both mean playstore. Having neither key
        // also means playstore, and an unrecognised value logs a warning before defaulting to it.
        if (store == null || store.equalsIgnoreCase("playstore") || store.equalsIgnoreCase("google") || store.equalsIgnoreCase("googleplaystore")) {
            storeType = StoreType.playstore;
        } else if (store.equalsIgnoreCase("onestore") || store.equalsIgnoreCase("one")) {
            storeType = StoreType.onestore;
        } else if (store.equalsIgnoreCase("samsungapps") || store.equalsIgnoreCase("galaxystore") || store.equalsIgnoreCase("galaxy") || store.equalsIgnoreCase("samsung")) {
            storeType = StoreType.galaxystore;
        } else {
            PatchLog.warn("Could not find proper store value. use the default value (playstore)");
            storeType = StoreType.playstore;
        }
        return storeType;
    }

    static String getStoreAppId(Context context) {
        // This is the package name; the galaxystore and playstore URLs are built from it.
        String appId = context.getPackageName();
        return appId;
    }

    /**
     * Returns null for a missing or empty value and for one rejected by isMarketUrl, so
     * buildStoreUri then builds the URL from the store type.
     */
    private static String getMarketUrl(Context context) {
        String result = null;
        // 설정한 market url 사용
        String marketUrl = getMetaDataString(context, "com.callalin.pub.market.url");
        if (!TextUtils.isEmpty(marketUrl)) {
            if(isMarketUrl(marketUrl)) {
                result = marketUrl;
            } else {
                PatchLog.warn("Market Url is invalid. please check market url meta-data in AndroidManifest.xml file.\n");
            }
        }

        return result;
    }

    static boolean openMarket(Context context) {
        Uri uri = buildStoreUri(context);
        if(uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * getMarketCode reports these names as text, so renaming a constant changes the reported
     * market code.
     */
    enum StoreType {
        playstore,
        onestore,
        galaxystore
    }
}
