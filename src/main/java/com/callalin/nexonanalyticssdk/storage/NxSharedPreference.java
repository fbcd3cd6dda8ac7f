package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

/**
 * The engine's own preferences: the device's mid.
 */
public class NxSharedPreference {
    private static final String PREFERENCE_NAME = "nxlog_preference";
    /**
     * A text marker for a missing mid; a stored mid equal to it reads as missing.
     */
    private static final String VALUE_NOT_EXIST = "isNotExist";

    private SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored mid, or "isNotExist".
     */
    public String getUuidInNxPreference(Context context) {
        return getPreference(context).getString(NxLogInfo.KEY_MID, VALUE_NOT_EXIST);
    }

    public void setDataInNxPreference(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after in this process already
        // sees the new value.
        getPreference(context).edit().putString(key, value).apply();
    }
}
