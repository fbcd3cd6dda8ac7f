package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The Japan membership's provider: the member signs in on its web login page
 * (NXPNexonJapanOAuth), which answers the member SN and email; the page gives no token.
 */
public class NXPNexonJapan extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "nexonjapan";

    private static final String PREF_MEMBER_SN = "nxjapanMemberSN";
    private static final String PREF_EMAIL = "nxjapanEmail";

    public NXPNexonJapan(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXJapan.getValue();
    }

    @Override
    public void login(Activity activity, final NPAuthListener authCallback) {
        // On success the page answers the member SN under KEY_ID and the email under KEY_EMAIL.
        new NXPNexonJapanOAuth(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    // Only a success stores the SN and email, and a stored SN is what makes
                    // isConnected true.
                    getEditor().putString(PREF_MEMBER_SN, data.getString(KEY_ID)).putString(PREF_EMAIL, data.getString(KEY_EMAIL)).commit();
                }
                if (authCallback != null) {
                    authCallback.onResult(code, message, data);
                }
            }
        }).signIn(activity);
    }

    @Override
    public void logout(Context activity, NPAuthListener authCallback) {
        // Sign-out only clears the stored SN and email. Nothing is sent, and it always reports
        // success.
        getEditor().remove(PREF_MEMBER_SN).remove(PREF_EMAIL).commit();
        if (authCallback != null) {
            authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context activity, NPAuthListener authCallback) {
        // authCallback must be non-null here and in the methods below.
        if (!isConnected()) {
            authCallback.onResult(CODE_UNKNOWN_ERROR, "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, getPref().getString(PREF_MEMBER_SN, ""));
        bundle.putString(KEY_EMAIL, getPref().getString(PREF_EMAIL, ""));
        // This provider has no token, so the access token is always empty.
        bundle.putString(KEY_ACCESSTOKEN, "");
        authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void getFriends(Context activity, boolean hasNext, NPAuthFriendsListener authCallback) {
        authCallback.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context activity, NPAuthListener authCallback) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
        bundle.putString(KEY_ACCESSTOKEN, "");
        authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public boolean isConnected() {
        // Signed in means a non-empty stored member SN.
        return NXStringUtil.isNotEmpty(getPref().getString(PREF_MEMBER_SN, ""));
    }

    @Override
    public void isConnect(Context activity, NPAuthListener authCallback) {
        authCallback.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : CODE_UNKNOWN_ERROR, "", null);
    }

    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXJapan.getValue(), data.getString(KEY_ID), "", data.getString(KEY_EMAIL)));
                } else {
                    // Failures and cancels pass on the page's code and message unchanged.
                    listener.onFailure(code, message);
                }
            }
        });
    }
}
