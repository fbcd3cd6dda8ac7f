package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The build section of the patcher's reports: the app that links the patcher.
 */
class AppInfo {
    private final int versionCode;
    private final String versionName;
    private final String appName;
    private final String packageName;
    private final String marketCode;

    /**
     * Read once at construction. Unlike DeviceInfo there is no update, so every report carries
     * these values.
     */
    AppInfo(Context context) {
        versionCode = AppUtils.getVersionCode(context);
        versionName = AppUtils.getVersionName(context);
        appName = AppUtils.getAppName(context);
        packageName = AppUtils.getPackageName(context);
        marketCode = AppUtils.getMarketCode(context);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A null value removes the key instead of writing null, so a missing name or market code
        // is simply absent from the JSON.
        try {
            json.put("build_number", versionCode);
            json.put("build_version", versionName);
            json.put("app_name", appName);
            json.put("package_name", packageName);
            json.put("market_code", marketCode);
        } catch (JSONException e) {
            // The object is returned anyway, with the keys put before the failure.
            e.printStackTrace();
        }
        return json;
    }
}
