package kr.co.callalin.android.sns.nxnet.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.util.NXJsonUtil;

/**
 * Keeps the NX.net session in memory and in the app's preferences ("nxpNXNetSession"); it is
 * loaded when the manager is first asked for.
 */
public class NPNXNetSessionManager {

    private static final String PREFERENCE_NAME = "nxpNXNetSession";
    private static final String KEY_SESSION = "session";

    private static NPNXNetSessionManager instance;

    private final SharedPreferences preferences;
    private NPNXNetSession session;

    private NPNXNetSessionManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized NPNXNetSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NPNXNetSessionManager(context);
        }
        return instance;
    }

    public NPNXNetSession getSession() {
        return session;
    }

    public void setSession(NPNXNetSession session) {
        this.session = session;
        // commit writes before returning, so the session is stored by the time setSession ends.
        preferences.edit().putString(KEY_SESSION, NXJsonUtil.toJsonString(session)).commit();
    }

    /** Reads the stored session (an empty one when none is stored). */
    public void load() {
        // With nothing stored, "{}" is parsed into a session whose fields are all empty.
        session = NXJsonUtil.fromObject(preferences.getString(KEY_SESSION, "{}"), NPNXNetSession.class);
    }

    /** Signs the user out on the device: the session is emptied, in memory and stored. */
    public void remove() {
        // A new empty session is used rather than null, so callers that read the session after
        // sign-out get empty fields.
        session = new NPNXNetSession();
        preferences.edit().remove(KEY_SESSION).commit();
    }
}
