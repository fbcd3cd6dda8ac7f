package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyShareType;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Facebook sign-in and sharing. The registry builds it only when the Facebook SDK is in the game
 * (this build holds none), so its sign-in members answer CODE_NOT_SUPPORT; sharing hands the text
 * to the Facebook app, which the share screen has found installed.
 */
public class NPFacebook extends NPAuthPlugin {

    public static final String SERVICE_NAME = "facebook";

    public NPFacebook(Activity activity) {
        // Keeps only the application context, so the plugin does not hold the activity.
        super(activity.getApplicationContext());
    }

    public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limited to the Facebook app's package; if it is not installed, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(NXToyShareType.FACEBOOK.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Content and url go on separate lines; a null url appears as the text "null".
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        activity.startActivity(intent);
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
        // Called without a null check, unlike the members that go through notSupported, so
        // authCallback must not be null.
        authCallback.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context activity, NPAuthListener authCallback) {
        notSupported(authCallback);
    }

    @Override
    public boolean isConnected() {
        // Always false, matching the not-supported answers.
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
