/*
 * Saves one application config object in a private SharedPreferences file as a JSON envelope. The
 * envelope holds the config's runtime class name and the config serialized to JSON, so a read can
 * rebuild an instance of that concrete class through Class.forName. Nothing works until
 * initialize(Context) supplies the preferences: before that, reads return null and writes and
 * removals do nothing. A stored record is deleted during a read when it cannot be parsed or its
 * class or payload cannot be restored, so the next read finds no entry.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

public class NXPToyApplicationPreferences {

    private static NXPToyApplicationPreferences instance = null;

    /**
     * Creates the single instance lazily and checks again inside the class lock, so two threads
     * racing here construct only one object.
     */
    public static NXPToyApplicationPreferences getInstance() {
        if (instance == null) {
            synchronized (NXPToyApplicationPreferences.class) {
                if (instance == null) {
                    instance = new NXPToyApplicationPreferences();
                }
            }
        }

        return instance;
    }

    private static final String PREF_NAME = "nxp_toy_application_pref";
    private static final String KEY_APPLICATION_CONFIG_INFO = "nxp_application_config_info";

    private SharedPreferences _preference;

    /**
     * The JSON envelope that is stored. className records the concrete type, so the appConfigData
     * payload can later be turned back into that type.
     */
    private class NXPApplicationConfigInfo {
        private String className;
        private String appConfigData;

        NXPApplicationConfigInfo(@NonNull NXPApplicationConfigInterface config) {
            this.className = config.getClass().getName();

            try {
                // If conversion throws, appConfigData stays null. setApplicationConfig still
                // stores the envelope, and the next getApplicationConfig finds no payload, returns
                // null and removes the entry.
                this.appConfigData = NXJsonUtil.toJsonString(config);
            } catch (Exception e) {
                ToyLog.d("Failed to convert appConfig into json. Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        NXPApplicationConfigInterface getApplicationConfig() {
            // Without both the type name and the payload there is nothing to rebuild. The outer
            // getApplicationConfig then deletes the stored record.
            if (NXStringUtil.isNull(className) || NXStringUtil.isNull(appConfigData)) {
                return null;
            }

            try {
                // Loads the class recorded at write time. If it no longer exists, the
                // ClassNotFoundException is logged and the method returns null.
                Class classType = Class.forName(className);
                return (NXPApplicationConfigInterface)NXJsonUtil.fromObject(appConfigData, classType);
            } catch (ClassNotFoundException e) {
                ToyLog.d("Class not found for Name + " + className + ". Exception : " + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                ToyLog.d("Failed to parse appConfigData. Exception : " + e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    private NXPToyApplicationPreferences() {
        _preference = null;
    }

    /**
     * Must run before any other call; until then _preference is null and every method returns
     * early.
     */
    public void initialize(Context context) {
        _preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public NXPApplicationConfigInterface getApplicationConfig() {
        if (_preference == null) {
            return null;
        }

        String configInfoString = _preference.getString(KEY_APPLICATION_CONFIG_INFO, null);
        if (NXStringUtil.isNull(configInfoString)) {
            return null;
        }

        NXPApplicationConfigInfo configInfo = null;
        try {
            configInfo = NXJsonUtil.fromObject(configInfoString, NXPApplicationConfigInfo.class);
        } catch (Exception e) {
            ToyLog.d("Failed to parse configInfoString. Exception : " + e.toString());
            e.printStackTrace();
        }

        // Removing an unparsable record stops every later call from failing on it again.
        if (configInfo == null) {
            removeApplicationConfig();
            return null;
        }

        NXPApplicationConfigInterface config = configInfo.getApplicationConfig();
        // The envelope parsed but the inner config could not be restored, so it is cleaned up the
        // same way. The null is still returned to the caller.
        if (config == null) {
            removeApplicationConfig();
        }

        return config;
    }

    public void setApplicationConfig(@NonNull NXPApplicationConfigInterface appConfig) {
        if (_preference == null) {
            return;
        }

        String appConfigInfoString = null;
        try {
            NXPApplicationConfigInfo appConfigInfo = new NXPApplicationConfigInfo(appConfig);
            appConfigInfoString = NXJsonUtil.toJsonString(appConfigInfo);
        } catch (Exception e) {
            ToyLog.d("Failed converting appConfigInfo into json. Exception : " + e.toString());
            e.printStackTrace();
        }

        // When serialization fails nothing is written, so any config stored earlier stays in
        // place.
        if (NXStringUtil.isNull(appConfigInfoString)) {
            return;
        }

        // apply() writes to disk asynchronously, but a read made right after it already sees the
        // new value.
        _preference.edit()
                .putString(KEY_APPLICATION_CONFIG_INFO, appConfigInfoString)
                .apply();
    }

    public void removeApplicationConfig() {
        if (_preference == null) {
            return;
        }

        _preference.edit().remove(KEY_APPLICATION_CONFIG_INFO).apply();
    }
}
