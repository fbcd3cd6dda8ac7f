package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * Google sign-in over the Google Sign-In SDK: its sign-in screen answers the Google account, whose
 * ID token for the game's web client id is the account's token at the game server. The screen's
 * answer comes through NPActivityResultManager, which the game's onActivityResult feeds. A
 * cancelled screen answers GOOGLE_LOGIN_USER_CANCEL.
 */
public class NPGoogleSignIn extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "google";
    /**
     * Success is 0, the same code the other plugins answer on success.
     */
    public static final int SUCCESS = 0;

    /**
     * Request code of the sign-in screen; the result callback is registered under it, so no other
     * request of the game may use it.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9010;

    private final GoogleSignInClient signInClient;

    public NPGoogleSignIn(Activity activity) {
        super(activity.getApplicationContext());
        // requestIdToken makes the account carry an ID token for that web client id; requestEmail
        // fills getEmail.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(NXPApplicationConfigManager.getInstance().getGoogleWebClientId())
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(applicationContext, options);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void login(Activity activity, final NPAuthListener authCallback) {
        // Registered before the screen starts, so the result cannot arrive before its callback.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_GOOGLE_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                try {
                    // getResult throws ApiException when sign-in fails; a cancel becomes
                    // GOOGLE_LOGIN_USER_CANCEL, any other status CODE_UNKNOWN_ERROR.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    answer(authCallback, SUCCESS, "", accountBundle(account));
                } catch (ApiException e) {
                    int code = e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() : CODE_UNKNOWN_ERROR;
                    answer(authCallback, code, e.getMessage(), null);
                }
            }
        });
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // data is filled only on success, so it is read only past this check.
                if (code != SUCCESS) {
                    listener.onFailure(code, message);
                    return;
                }
                listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.getValue(), data.getString(KEY_ID),
                        data.getString(KEY_ACCESSTOKEN), data.getString(KEY_EMAIL)));
            }
        });
    }

    @Override
    public void logout(Context activity, NPAuthListener authCallback) {
        // signOut runs as a task; success is answered without waiting for it to finish.
        signInClient.signOut();
        answer(authCallback, SUCCESS, "", null);
    }

    @Override
    public void getUserInfo(Context activity, NPAuthListener authCallback) {
        // Reads the account kept on the device; there is no network call.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(applicationContext);
        if (account == null) {
            answer(authCallback, CODE_UNKNOWN_ERROR, "not signed in", null);
        } else {
            answer(authCallback, SUCCESS, "", accountBundle(account));
        }
    }

    @Override
    public void getFriends(Context activity, boolean hasNext, NPAuthFriendsListener authCallback) {
        // Friends are not read from Google; authCallback must not be null here.
        authCallback.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context activity, NPAuthListener authCallback) {
        // The token answer is the user info Bundle, with the ID token under KEY_ACCESSTOKEN.
        getUserInfo(activity, authCallback);
    }

    @Override
    public boolean isConnected() {
        return GoogleSignIn.getLastSignedInAccount(applicationContext) != null;
    }

    @Override
    public void isConnect(Context activity, NPAuthListener authCallback) {
        // Not connected answers CODE_UNKNOWN_ERROR, not the CODE_NOT_SUPPORT that other plugins
        // answer.
        answer(authCallback, isConnected() ? SUCCESS : CODE_UNKNOWN_ERROR, "", null);
    }

    @NonNull
    private static Bundle accountBundle(GoogleSignInAccount account) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, account.getId());
        bundle.putString(KEY_ACCESSTOKEN, account.getIdToken());
        bundle.putString(KEY_EMAIL, account.getEmail());
        bundle.putString(KEY_NAME, account.getDisplayName());
        bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
        return bundle;
    }

    /**
     * Every answer but getFriends goes through here, so a null listener is skipped.
     */
    private static void answer(NPAuthListener listener, int code, String message, Bundle data) {
        if (listener != null) {
            listener.onResult(code, message, data);
        }
    }
}
