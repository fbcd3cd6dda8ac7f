/*
 * Holds the process-wide login session in a lazily created singleton and persists it, the
 * social-login enable flags and the social user info as JSON strings in a private shared
 * preferences file. initialize must run first: it opens the preferences, loads the stored values
 * and stamps the configured service id into the session before saving. setSession, the social
 * setters and removeSession call saveSession, while the OTP user, the Eve user info and the
 * last-session backup live only in memory. A separate preference entry holds the last provider
 * authentication info.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.session.model.NXPToyEveUserInfo;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NXToySessionManager
{

    private static NXToySessionManager instance = null;
    /**
     * When this finalizer runs, the singleton reference is dropped so the next getInstance call
     * builds a fresh, uninitialized manager.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer()
    {
        @Override
        public void finalize()
        {
            instance = null;
        }
    };

    private SharedPreferences preference;
    private NXToySession session;
    private NXToySession lastSession;
    private NXToySession otpUserSession;
    private String serviceId;
    HashMap<String, Boolean> snsEnableMap;
    private NXToyUserInfo snsUserinfo;
    private NXPToyEveUserInfo eveUserInfo = new NXPToyEveUserInfo();

    private static final String AUTHENTICATION_INFO_SHARED_KEY = "nxp_authentication_info";

    public static NXToySessionManager getInstance()
    {
        // The unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each creating one.
        if (instance != null) {
            return instance;
        }
        synchronized(NXToySessionManager.class) {
            if (instance == null) {
                instance = new NXToySessionManager();
            }

            return instance;
        }
    }

    protected SharedPreferences.Editor getEditor()
    {
        return this.preference.edit();
    }

    public void initialize(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE. Until this runs, preference is null, so saving, loading
        // and the authentication info methods cannot be used.
        this.preference = context.getSharedPreferences("NPSNSPref", 0);
        ToyLog.d("Load preference. preference : " + this.preference);

        loadSession();

        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        ToyLog.d("Set service id. serviceId : " + serviceId);

        this.serviceId = serviceId;

        // Runs after loadSession so the configured service id replaces whatever id was stored.
        session.setServiceId(this.serviceId);
        saveSession();
    }

    public NXToySession getSession()
    {
        return this.session;
    }

    /** The user whose sign-in waits on an OTP check, or an empty session when there is none. */
    public NXToySession getOtpUserSession()
    {
        // A new empty session is created on each call when none is set, so changes made to it are
        // not kept.
        return this.otpUserSession != null ? this.otpUserSession : new NXToySession();
    }

    /** Sets the user whose sign-in waits on an OTP check; null drops it. */
    public void onUpdateUser(NXToySession otpUserSession)
    {
        this.otpUserSession = otpUserSession;
    }

    public void setSession(NXToySession session)
    {
        // The pending auth info of the session being replaced is carried into the new one so it
        // survives a login; this reads the current session, so initialize must have loaded one.
        session.setPendingAuthInfo(this.session.getPendingAuthInfo());

        this.session = session;

        saveSession();
    }

    public void removeSession()
    {
        synchronized(NXToySessionManager.class) {
            ToyLog.d("Remove session.");

            this.session = new NXToySession();
            // The new empty session keeps the service id, since initialize only sets it once.
            this.session.setServiceId(this.serviceId);

            this.snsEnableMap.clear();

            this.snsUserinfo = new NXToyUserInfo();

            this.lastSession = new NXToySession();

            saveSession();
        }
    }

    public void saveSession()
    {
        synchronized(NXToySessionManager.class) {
            ToyLog.d("Save session.");

            // Each key is written through its own editor and committed synchronously, inside the
            // class lock shared with loadSession and removeSession.
            getEditor().putString("toy", NXJsonUtil.toJsonString(this.session)).commit();

            getEditor().putString("snsStatus", NXJsonUtil.toJsonString(this.snsEnableMap)).commit();

            getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(this.snsUserinfo)).commit();
        }
    }

    public void loadSession()
    {
        synchronized(NXToySessionManager.class) {
            ToyLog.d("Load session.");

            // A missing key yields "{}", so each value is parsed from an empty JSON object rather
            // than left unread.
            this.session = NXJsonUtil.fromObject(this.preference.getString("toy", "{}"), NXToySession.class);

            this.snsEnableMap = NXJsonUtil.fromObject(this.preference.getString("snsStatus", "{}"), HashMap.class);

            this.snsUserinfo = NXJsonUtil.fromObject(this.preference.getString("snsUserinfo", "{}"), NXToyUserInfo.class);
        }
    }

    public void setSnsEnable(int type, boolean enabled)
    {
        // The type is stored as its decimal string, e.g. 3 becomes "3", matching the string keys a
        // JSON object gives back on load.
        this.snsEnableMap.put(String.valueOf(type), Boolean.valueOf(enabled));

        saveSession();
    }

    public boolean getSnsEnable(int type)
    {
        Boolean enable = this.snsEnableMap.get(String.valueOf(type));
        // A type never set reads as disabled.
        if (enable == null) {
            return false;
        }
        return enable.booleanValue();
    }

    public NXToyUserInfo getSnsUserinfo()
    {
        return this.snsUserinfo;
    }

    public void setSnsUserinfo(NXToyUserInfo userinfo)
    {
        this.snsUserinfo = userinfo;

        saveSession();
    }

    /**
     * The Eve pages' user of this process; empty until a page saves one.
     */
    public NXPToyEveUserInfo getEveUserInfo()
    {
        return this.eveUserInfo;
    }

    public void setEveUserInfo(NXPToyEveUserInfo eveUserInfo)
    {
        // Null is replaced with an empty object so getEveUserInfo never returns null; nothing here
        // persists it.
        this.eveUserInfo = eveUserInfo != null ? eveUserInfo : new NXPToyEveUserInfo();
    }

    public void snsAllDisable()
    {
        this.snsEnableMap.clear();

        saveSession();
    }

    public void backupToLastSession()
    {
        this.lastSession = this.session.copy();
    }

    public void restoreLastSession()
    {
        // The backup is consumed: it is replaced by an empty session, so a second restore without
        // a new backup yields an empty session. Nothing is saved here.
        this.session = this.lastSession.copy();

        this.lastSession = new NXToySession();
    }

    @Nullable
    public NXPProviderAuthenticationInfo getLastNexonAuthenticationInfo()
    {
        String json = this.preference.getString("nxp_authentication_info", "");

        // Returns null both when nothing is stored and when the stored JSON fails to parse.
        if (NXStringUtil.isNullOrEmpty(json)) {
            return null;
        }
        try {
            NXPProviderAuthenticationInfo info = NXJsonUtil.fromObject(json, NXPProviderAuthenticationInfo.class);
            return info;
        } catch (Exception e) {
            ToyLog.e("string to object convert failed. :" + e);
        }
        return null;
    }

    public void saveLastNexonAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo info)
    {
        // apply writes in the background, unlike the commit calls in saveSession.
        getEditor().putString("nxp_authentication_info", NXJsonUtil.toJsonString(info)).apply();
    }

    public void clearLastNexonAuthenticationInfo()
    {
        getEditor().remove("nxp_authentication_info").apply();
    }

    @Override
    public String toString()
    {
        Map<String, Object> map = new LinkedHashMap<>();

        if (this.snsEnableMap != null) {
            // Each social flag becomes a top-level entry keyed by its type string, ahead of the
            // fixed keys.
            for (String key : this.snsEnableMap.keySet()) {
                boolean b = this.snsEnableMap.get(key);
                map.put(key, Boolean.valueOf(b));
            }
        }
        map.put("session", this.session.toString());
        map.put("lastSession", this.lastSession.toString());
        map.put("serviceId", this.serviceId);
        map.put("preference", this.preference.toString());

        map.put("snsUserinfo", this.snsUserinfo.toMap());
        return NXJsonUtil.toJsonString(map);
    }
}
