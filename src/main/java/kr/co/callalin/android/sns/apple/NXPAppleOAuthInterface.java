package kr.co.callalin.android.sns.apple;

import android.app.Activity;

/**
 * A way to sign in with Apple; the signed-in user's id token, email and id are kept.
 */
public interface NXPAppleOAuthInterface {
    /**
     * The result comes later through signInCallback, onSignIn or onFailed.
     */
    void signIn(Activity activity, SignInCallback signInCallback);

    void signOut();

    boolean isConnected();

    String getAccessToken();

    String getEmail();

    String getUserId();
}
