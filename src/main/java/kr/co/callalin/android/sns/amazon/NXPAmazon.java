/*
 * Signs players in through the Login with Amazon SDK and keeps the last access token in private
 * preferences. Construction fails unless the API key, client ID and game ID from the application
 * config all pass a null check. login first tries a silent token fetch and falls back to
 * interactive authorization only when that fails. The interactive result comes back through one
 * AuthorizeListener registered on a lazily created RequestContext, and reaches the caller through
 * the single-use loginListener. A lifecycle callback forwards onResume of the starting activity to
 * that context, and isConnected only checks whether a token is cached.
 */
package kr.co.callalin.android.sns.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXActivityUtil;

public class NXPAmazon extends NPAuthPlugin {
    /**
     * Also returned under KEY_SNS_NAME in the silent token bundle.
     */
    public static final String SERVICE_NAME         = "amazon";

    /**
     * Preference key for the cached token; it is written on every token success, removed on logout
     * and read by isConnected.
     */
    private final static String ACCESS_TOKEN_KEY_NAME = "nxpAmazonTokenKey";
    private final static String AMAZON_PREF_NAME = "nxpAmazonPreference";
    /**
     * Requested together with the profile scope in both authorize and getAccessToken, so the
     * silent and interactive paths ask for the same scopes.
     */
    private final static String SCOPE_PRIME = "prime:benefit_status";

    private SharedPreferences preferences;
    /**
     * Created once by getRequestContext; its listener handles every later interactive
     * authorization.
     */
    private RequestContext requestContext = null;
    /**
     * Activity that started the interactive login, held weakly so the plugin does not keep it
     * alive; cleared on every outcome.
     */
    private WeakReference<Activity> weakActivity = new WeakReference<>(null);
    /**
     * Caller waiting for the interactive result; getAndSet in dispatchLoginResult hands it out
     * once and leaves null behind.
     */
    private AtomicReference<NPAuthListener> loginListener = new AtomicReference<>();

    @Override
    public boolean supportSocialConnectWithGuest() {
        return true;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public boolean needToLinkMemIdToNpsn() {
        return false;
    }

    /**
     * Throws IllegalStateException when any of the three config values fails the null check, so a
     * plugin that is constructed always has them.
     */
    public NXPAmazon(final Context applicationContext) throws IllegalStateException{
        super(applicationContext);

        String amazonApiKey = getAmazonApiKey();
        String amazonClientId = getAmazonClientId();
        String amazonGameId = getAmazonGameId();

        if(NXStringUtil.isNull(amazonApiKey)
        || NXStringUtil.isNull(amazonClientId)
        || NXStringUtil.isNull(amazonGameId)){
            throw new IllegalStateException("AmazonAPIKey, AmazonClientId or AmazonGameId is not valid.");
        }

        // Private preferences that hold only the cached access token.
        preferences = applicationContext.getSharedPreferences( AMAZON_PREF_NAME, android.content.Context.MODE_PRIVATE );
    }

    @Override
    public void login(Activity activity, NPAuthListener listener){
        ToyLog.d("Login with Amazon.");

        final NPAuthListener autoLoginListener = listener;
        final Activity loginActivity = activity;

        // A silent success goes straight to the caller with the token bundle; any other error code
        // falls through to interactive authorization.
        NPAuthListener getAccessTokenListener = new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    dispatchResult(autoLoginListener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                    return;
                }

                authorize(loginActivity, autoLoginListener);
            }
        };

        getAccessToken(this.applicationContext, getAccessTokenListener);
    }

    /**
     * Starts interactive authorization; the outcome is delivered later by the RequestContext
     * listener, not by this method.
     */
    private void authorize(Activity activity, NPAuthListener listener) {
        try {
            Scope[] SCOPES = { ProfileScope.profile(), ScopeFactory.scopeNamed(SCOPE_PRIME) };
            // getRequestContext is evaluated here, so the context and its listener exist before
            // the request is sent.
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(getRequestContext())
                    .addScopes(SCOPES)
                    .build());

            // The activity and listener are stored for the lifecycle callback and for
            // dispatchLoginResult.
            weakActivity = new WeakReference<>(activity);
            loginListener.set(listener);

            // Adds the callback that forwards onResume of the starting activity to the
            // RequestContext.
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallback);
        } catch (Exception e) {
            // When the request cannot be started, stored state is cleared and the error goes
            // directly to the passed listener with AMAZON_LOGIN_FAILED.
            e.printStackTrace();
            ToyLog.d("Amazon Login failed with exception.", "exception", e.toString());
            weakActivity.clear();
            loginListener.set(null);
            dispatchResult(listener, NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    private RequestContext getRequestContext() {
        if (requestContext != null) {
            return requestContext;
        }

        requestContext = RequestContext.create(applicationContext);
        // One listener serves every authorize call on this context; each result goes to whatever
        // listener loginListener holds at that moment.
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                ToyLog.d("Amazon Login Succeed.");
                weakActivity.clear();

                String accessToken = authorizeResult.getAccessToken();
                // A missing token is treated as a login failure even though the SDK reported
                // success.
                if (NXStringUtil.isNull(accessToken)) {
                    dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), "AccessToken is null or empty.", null);
                    return;
                }

                // Cached before dispatch, so isConnected is already true when the caller is
                // notified.
                preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, accessToken).apply();
                Bundle bundle = new Bundle();
                // This bundle holds only KEY_ACCESSTOKEN, unlike the silent path, which also adds
                // KEY_SNS_NAME.
                bundle.putString("KEY_ACCESSTOKEN", accessToken);

                dispatchLoginResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }

            @Override
            public void onError(AuthError authError) {
                ToyLog.d("Failed Amazon Login with error.", "authError", authError.toString());
                weakActivity.clear();
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode(), authError.getMessage(), null);
            }

            @Override
            public void onCancel(AuthCancellation authCancellation) {
                ToyLog.d("Canceled Amazon Login.");
                weakActivity.clear();
                // Cancellation has its own error code, separate from AMAZON_LOGIN_FAILED.
                dispatchLoginResult(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), authCancellation.getDescription(), null);
            }
        });

        return requestContext;
    }

    /**
     * Forwards resume events to the SDK only for the activity that started the interactive login.
     */
    private NXPActivityLifecycleCallbackAdapter activityLifecycleCallback = new NXPActivityLifecycleCallbackAdapter() {

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);

            final Activity weakActive = weakActivity.get();

            // 클래스 외부에서 생성된 액티비티 또는 저장시점과 다른 액티비티는 여기서 처리하지 않음
            if (NXActivityUtil.isNotRunningActivity(weakActive)) {
                weakActivity.clear();
                return;
            }

            // RequestContext.onResume hands the resume to the SDK so the pending authorization
            // result can be delivered to the registered listener.
            if (requestContext != null && weakActive.equals(activity)) {
                requestContext.onResume();
            }
        }
    };

    @Override
    public void logout(Context applicationContext, NPAuthListener listener){
        ToyLog.d("Logout Amazon");
        try {
            // unauthorize App from Amazon Service
            Listener<Void, AuthError> authClearListener = new Listener<Void, AuthError>() {

                @Override
                public void onError(AuthError ae) {
                    ToyLog.d("Failed Amazon Logout with error.", "authError", ae.toString());
                }

                @Override
                public void onSuccess(Void response) {
                    ToyLog.d("Amazon Logout succeed");
                }
            };

            AuthorizationManager.signOut(applicationContext, authClearListener);
        }catch (Exception e){
            e.printStackTrace();
            ToyLog.d("Failed Amazon Logout with exception", "exception", e.toString());
        }

        preferences.edit().remove(ACCESS_TOKEN_KEY_NAME).apply();

        dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener){
        ToyLog.d("getUserInfo Amazon");
        NPAuthListener getAccessTokenListener = new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    ToyLog.d("Failed to get AccessToken");
                    // Token errors are passed on with the token call's own code and message.
                    dispatchResult(listener, errorCode, errorMessage, null);

                    return;
                }
                // Kept so the token can be returned alongside the profile fields.
                final String amazonAccessToken = bundle.getString("KEY_ACCESSTOKEN");
                Listener<User, AuthError> userListener = new Listener<User, AuthError>() {

                    @Override
                    public void onError(AuthError ae) {
                        ToyLog.d("Failed User.fetch with error", "error", ae.toString());
                        dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), ae.toString(), null);
                    }

                    @Override
                    public void onSuccess(User user) {
                        // A null user is reported as AMAZON_GET_USERINFO_FAILED rather than as
                        // success with empty fields.
                        if (user == null) {
                            dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), "User is null", null);
                            return;
                        }

                        final String amazonUserId = user.getUserId();
                        final String amazonUserName = user.getUserName();
                        final String amazonUserEmail = user.getUserEmail();

                        ToyLog.d("Succeeded User.fetch",
                                "amazonUserId", amazonUserId,
                                "amazonUserName", amazonUserName,
                                "amazonUserEmail", amazonUserEmail);

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ID", amazonUserId);
                        bundle.putString("KEY_ACCESSTOKEN", amazonAccessToken);
                        bundle.putString("KEY_EMAIL", amazonUserEmail);
                        bundle.putString("KEY_PERSON_NAME", amazonUserName);

                        dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                    }
                };

                try {
                    User.fetch(applicationContext, userListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToyLog.d("Failed User.fetch with exception", "exception", e.toString());
                    dispatchResult(listener, NXToyErrorCode.AMAZON_GET_USERINFO_FAILED.getCode(), e.toString(), null);
                }
            }
        };

        getAccessToken(applicationContext, getAccessTokenListener);
    }

    @Override
    public void getFriends(final Context applicationContext, boolean refreshData, NPAuthFriendsListener listener){
        // not supported
        if(listener != null){
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getFriendsAll(Context applicationContext, NPAuthFriendsListener listener){
        // not supported
        if(listener != null){
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(final Context applicationContext, final NPAuthListener listener) {
        ToyLog.d("getAccessToken Amazon");
        try {
            Listener<AuthorizeResult, AuthError> authFetchListener = new Listener<AuthorizeResult, AuthError>() {

                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    String accessToken = authorizeResult.getAccessToken();

                    // An empty result is reported as AMAZON_GET_TOKEN_FAILED, so callers never get
                    // a bundle without a token.
                    if (NXStringUtil.isNull(accessToken)) {
                        ToyLog.d("AccessToken is null or empty.");
                        dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), "AccessToken is null or empty.", null);
                        return;
                    }

                    ToyLog.d("Succeeded getAccessToken");

                    preferences.edit().putString(ACCESS_TOKEN_KEY_NAME, accessToken).apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SNS_NAME", SERVICE_NAME );
                    bundle.putString("KEY_ACCESSTOKEN", accessToken);

                    dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                }

                @Override
                public void onError(AuthError authError) {
                    ToyLog.d("Failed getAccessToken with error.", "authError", authError.toString());
                    dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), authError.toString(), null);
                }
            };


            Scope[] SCOPES = { ProfileScope.profile(), ScopeFactory.scopeNamed(SCOPE_PRIME) };
            AuthorizationManager.getToken(applicationContext, SCOPES, authFetchListener);
        } catch (Exception e) {
            e.printStackTrace();
            ToyLog.d("Failed getAccessToken with exception", "exception", e.toString());
            dispatchResult(listener, NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), e.getMessage(), null);
        }
    }

    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        if (isConnected()) {
            dispatchResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            dispatchResult(listener, NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), "not connected", null);
        }
    }

    @Override
    public boolean isConnected(){
        String token = preferences.getString( ACCESS_TOKEN_KEY_NAME, null );
        return NXStringUtil.isNotNull( token );
    }

    /**
     * Overload that uses the application context stored by the superclass.
     */
    public void getAccessToken( final NPAuthListener listener ){
        getAccessToken(applicationContext, listener);
    }
    public String getAmazonApiKey(){
        return NXPApplicationConfigManager.getInstance().getAmazonApiKey();
    }
    public String getAmazonClientId(){
        return NXPApplicationConfigManager.getInstance().getAmazonClientId();
    }
    public String getAmazonGameId(){
        return NXPApplicationConfigManager.getInstance().getAmazonGameId();
    }
    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeAmazon.getValue();
    }

    /**
     * getAndSet(null) hands the stored listener out once; a later result finds null and is dropped
     * by dispatchResult.
     */
    private void dispatchLoginResult(int resultCode, String message, Bundle bundle) {
        NPAuthListener listener = loginListener.getAndSet(null);
        dispatchResult(listener, resultCode, message, bundle);
    }

    /**
     * A null listener makes every dispatch a no-op.
     */
    private void dispatchResult(NPAuthListener listener, int resultCode, String message, Bundle bundle) {
        if (listener != null) {
            listener.onResult(resultCode, message, bundle);
        }
    }
}
