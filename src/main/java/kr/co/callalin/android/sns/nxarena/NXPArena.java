package kr.co.callalin.android.sns.nxarena;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaAccountDialog;

/**
 * {@link NPAuthPlugin} of the arena membership, whose accounts the game server keeps: the arena
 * dialog signs in (or creates an account) and answers the account's id, token and email, which the
 * game server's sign-in takes. The signed-in account is kept in the plugin preferences; signing
 * out keeps the last email, which the next dialog offers. The signed-in account's password is
 * changed in the same dialog (showChangePasswordDialog).
 */
public class NXPArena extends NPAuthPlugin {

    public static final String SERVICE_NAME = "arena";

    private static final String NPSNS_PREF_ARENA_ID = "arenaId";
    private static final String NPSNS_PREF_ARENA_TOKEN = "arenaToken";
    private static final String NPSNS_PREF_ARENA_EMAIL = "arenaEmail";

    public NXPArena(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        NXPArenaAccountDialog dialog = NXPArenaAccountDialog.newInstance(activity, getPref().getString(NPSNS_PREF_ARENA_EMAIL, ""), null);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    getEditor().putString(NPSNS_PREF_ARENA_ID, bundle.getString(KEY_ID))
                            .putString(NPSNS_PREF_ARENA_TOKEN, bundle.getString(KEY_ACCESSTOKEN))
                            .putString(NPSNS_PREF_ARENA_EMAIL, bundle.getString(KEY_EMAIL)).commit();
                }
                if (listener != null) listener.onResult(code, message, bundle);
            }
        });
        dialog.showDialog(activity, NXPArenaAccountDialog.TAG);
    }

    /**
     * Changes the signed-in account's password in the arena dialog; answers 0 once it is changed,
     * USER_CANCEL when the dialog is closed, CODE_NOT_SUPPORT with no account signed in.
     */
    public void showChangePasswordDialog(Activity activity, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        NXPArenaAccountDialog dialog = NXPArenaAccountDialog.newInstance(activity, getPref().getString(NPSNS_PREF_ARENA_EMAIL, ""),
                getPref().getString(NPSNS_PREF_ARENA_TOKEN, ""));
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPArenaAccountDialog.TAG);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        getEditor().remove(NPSNS_PREF_ARENA_ID).remove(NPSNS_PREF_ARENA_TOKEN).commit();
        if (listener != null)
            listener.onResult(0, null, null);
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, getPref().getString(NPSNS_PREF_ARENA_ID, ""));
        bundle.putString(KEY_EMAIL, getPref().getString(NPSNS_PREF_ARENA_EMAIL, ""));
        listener.onResult(0, null, bundle);
    }

    @Override
    public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener listener) {
        listener.onResult(CODE_NOT_SUPPORT, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESSTOKEN, getPref().getString(NPSNS_PREF_ARENA_TOKEN, ""));
        listener.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? 0 : CODE_NOT_SUPPORT, null, null);
    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_ARENA_TOKEN, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
