package com.callalin.pub.bar;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device section of the patcher's reports; update refreshes what changes while the app runs.
 */
class DeviceInfo {
    private final String model;
    private final String osVersion;
    private long availableMemory;
    private float batteryLevel;
    private int batteryStatus;
    private String language;
    private String country;

    DeviceInfo(Context context) {
        model = AppUtils.getDeviceModel();
        osVersion = AppUtils.getOsVersion();
        // Filled here so that a new object is complete before its first toJson.
        update(context);
    }

    void update(Context context) {
        // One battery snapshot feeds both level and status, so the two agree.
        Intent battery = AppUtils.getBatteryIntent(context);
        availableMemory = AppUtils.getAvailableMemory(context);
        batteryLevel = AppUtils.getBatteryLevel(battery);
        batteryStatus = AppUtils.getBatteryStatus(battery);
        language = AppUtils.getLanguage();
        country = AppUtils.getCountry();
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("os_version", osVersion);
            json.put("available_memory", availableMemory);
            // A NaN or infinite level makes put throw. The JSON then lacks battery_level and the
            // keys after it.
            json.put("battery_level", batteryLevel);
            json.put("battery_status", batteryStatus);
            // A null language or country removes the key rather than writing null.
            json.put("language", language);
            json.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
