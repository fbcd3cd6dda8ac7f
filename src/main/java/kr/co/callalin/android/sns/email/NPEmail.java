package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;

/**
 * {@link NPAuthPlugin} of the game's email accounts, which the game server keeps: the email
 * dialog signs in (or signs up) and answers the account's id, token and email, which the game
 * server's sign-in takes. The signed-in account is kept in the plugin preferences; signing out
 * keeps the last email, which the next dialog offers.
 */
public class NPEmail extends NPAuthPlugin {

    public static final String SERVICE_NAME = "email";

    private static final String NPSNS_PREF_EMAIL_ID = "emailId";
    private static final String NPSNS_PREF_EMAIL_TOKEN = "emailToken";
    private static final String NPSNS_PREF_EMAIL = "email";

    public NPEmail(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(activity, getPref().getString(NPSNS_PREF_EMAIL, ""));
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    getEditor().putString(NPSNS_PREF_EMAIL_ID, bundle.getString(KEY_ID))
                            .putString(NPSNS_PREF_EMAIL_TOKEN, bundle.getString(KEY_ACCESSTOKEN))
                            .putString(NPSNS_PREF_EMAIL, bundle.getString(KEY_EMAIL)).commit();
                }
                if (listener != null) listener.onResult(code, message, bundle);
            }
        });
        dialog.showDialog(activity, NPEmailLoginDialog.TAG);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        getEditor().remove(NPSNS_PREF_EMAIL_ID).remove(NPSNS_PREF_EMAIL_TOKEN).commit();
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
        bundle.putString(KEY_ID, getPref().getString(NPSNS_PREF_EMAIL_ID, ""));
        bundle.putString(KEY_EMAIL, getPref().getString(NPSNS_PREF_EMAIL, ""));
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
        bundle.putString(KEY_ACCESSTOKEN, getPref().getString(NPSNS_PREF_EMAIL_TOKEN, ""));
        listener.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? 0 : CODE_NOT_SUPPORT, null, null);
    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_EMAIL_TOKEN, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
