package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Google sign-in, which the membership's login dialog is handed. This build holds no Google
 * sign-in SDK, so its members answer CODE_NOT_SUPPORT.
 */
public class NPGoogleSignIn extends NPAuthPlugin {

    public static final String SERVICE_NAME = "google";

    public NPGoogleSignIn(Activity activity) {
        super(activity.getApplicationContext());
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void login(Activity activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    @Override
    public void logout(Context activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    @Override
    public void getUserInfo(Context activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    @Override
    public void getFriends(Context activity, boolean hasNext, NPAuthFriendsListener authCallback) {
        authCallback.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void isConnect(Context activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    private void notSupported(NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_SUPPORT, "not supported", null);
        }
    }
}
