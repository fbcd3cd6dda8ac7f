/*
 * Adapts the web-based Apple sign-in flow to the provider plugin base and to the platform sign-in
 * interface. Login runs the web flow through an NXPAppleOAuthInterface created in the constructor.
 * It reshapes that flow's result bundle into the plugin's KEY_ID, KEY_ACCESSTOKEN and KEY_EMAIL
 * keys, and signIn wraps login once more to produce a provider authentication info object. Token,
 * user info and connection queries read the values the web flow persisted, so they succeed only
 * after a completed login and until logout clears them. Friend requests always report not
 * supported.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPAppleSignIn extends NPAuthPlugin implements NXPSignIn {

    private static final String SERVICE_NAME = "apple";
    /**
     * Set once in the constructor to the web implementation; every other method delegates to it.
     */
    private NXPAppleOAuthInterface appleOAuth;

    public NXPAppleSignIn(Context applicationContext) {
        super(applicationContext);
        appleOAuth = new NXPAppleWebOAuth(applicationContext);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener){
        // Devices below API 21 get a localized not-supported error, and the web flow is never
        // opened.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (listener != null) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
                listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_SUPPORTED_VERSION.getCode(), localeManager.getString(R.string.npres_auth_apple_not_supported_version), null);
            }
            return;
        }

        appleOAuth.signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(@NonNull Bundle data) {
                Bundle authBundle = new Bundle();
                // The web flow's keys are remapped here; the id token is exposed under
                // KEY_ACCESSTOKEN, so callers of this plugin receive Apple's id token as the
                // access token.
                authBundle.putString(KEY_ID, data.getString(NXPAppleWebOAuth.KEY_USERID));
                authBundle.putString(KEY_ACCESSTOKEN, data.getString(NXPAppleWebOAuth.KEY_ID_TOKEN));

                // Email defaults to an empty string when the result has none, while the user id
                // and token get no default.
                authBundle.putString(KEY_EMAIL, data.getString(NXPAppleWebOAuth.KEY_ID_EMAIL, ""));

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", authBundle);
                }
            }

            @Override
            public void onFailed(int errorCode, @NonNull String errorMessage) {
                if (listener != null) {
                    listener.onResult(errorCode, errorMessage, null);
                }
            }
        });
    }

    @Override
    public void logout(Context activity, NPAuthListener authCallback) {
        // signOut returns nothing and only clears stored values, so success is reported right
        // after it.
        appleOAuth.signOut();
        if(authCallback != null) {
            authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(),"",null);
        }
    }

    @Override
    public void getUserInfo(Context activity, NPAuthListener authCallback) {
        // With no listener there is nowhere to report a result, so the call only logs and returns.
        if(authCallback == null){
            ToyLog.d("listener parameter is null");
            return;
        }

        String accessToken = appleOAuth.getAccessToken();
        // A missing or empty stored token means no completed login, which is reported as not
        // connected rather than as a token failure.
        if(NXStringUtil.isNullOrEmpty(accessToken)){
            authCallback.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(),"appleID not connected", null);
            return;
        }

        String email = appleOAuth.getEmail();
        // Email and user id are normalized to empty strings, so the bundle never holds null for
        // either.
        if (email == null) {
            email = "";
        }
        String userId = appleOAuth.getUserId();
        if (userId == null) {
            userId = "";
        }
        Bundle bundle = new Bundle();

        bundle.putString(KEY_ID, userId);
        bundle.putString(KEY_ACCESSTOKEN, accessToken);
        bundle.putString(KEY_EMAIL, email);

        authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void getFriends(Context activity, boolean hasNext, NPAuthFriendsListener authCallback) {
        if (authCallback != null) {
            // Friend lists are not available for this provider, so every request, first page or
            // not, gets CODE_NOT_SUPPORT.
            authCallback.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(Context activity, NPAuthListener authCallback) {
        if (authCallback == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        String accessToken = appleOAuth.getAccessToken();
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            // Unlike getUserInfo, a missing token here reports the access-token failure code.
            authCallback.onResult(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(),"failed to get accessToken", null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ACCESSTOKEN, accessToken);

            authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        }

    }

    @Override
    public void isConnect(Context activity, NPAuthListener authCallback) {
        if(authCallback == null){
            ToyLog.d("listener parameter is null");
            return;
        }

        // Connection is judged only by a non-empty stored token; no server check happens, and the
        // callback runs within this call.
        if (isConnected()) {
            authCallback.onResult(NXToyErrorCode.SUCCESS.getCode(),"", null);
        } else {
            authCallback.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(),"appleID not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        return appleOAuth.isConnected();
    }

    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        // Success bundles from login always carry KEY_ID, KEY_ACCESSTOKEN and KEY_EMAIL. Every
        // failure path of login passes a null bundle, which is why the bundle is read only on
        // success.
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle bundle) {
                if(resultCode == NXToyErrorCode.SUCCESS.getCode()){
                    String userId = bundle.getString(KEY_ID);
                    String accessToken = bundle.getString(KEY_ACCESSTOKEN);
                    String email = bundle.getString(KEY_EMAIL);

                    if(listener != null) {
                        // The provider code placed in the info object is LoginTypeApple, followed
                        // by the user id, the id token and the email.
                        listener.onSuccess(new NXPProviderAuthenticationInfo(
                                NXToyLoginType.LoginTypeApple.getValue(),
                                userId,
                                accessToken,
                                email
                        ));
                    }
                }else {
                    if(listener != null) {
                        listener.onFailure(resultCode, message);
                    }
                }
            }
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
