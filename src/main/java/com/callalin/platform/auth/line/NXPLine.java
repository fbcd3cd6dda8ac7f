/*
 * Runs LINE login and token checks through the LINE SDK and reports each outcome to NPAuthListener
 * callbacks on the main thread. login registers a result callback under a fixed request code, then
 * starts the LINE login activity; the callback turns the LineLoginResult into an error code, a
 * detail text and, on success, a Bundle of id, token and email. logout, getUserInfo and the token
 * checks each run the SDK calls on a new worker thread and post their result back through
 * dispatchAuthResult. The shared state is the currentAccessToken field and the email stored in
 * SharedPreferences, both wiped together by clearUserInfo whenever a token or profile call fails.
 * signIn and refreshAccessToken wrap login and getAccessToken for the NXPSignIn and NXPOAuth
 * listener types.
 */
package com.callalin.platform.auth.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * One instance serves the NPAuthPlugin listener API and the NXPSignIn and NXPOAuth interfaces at
 * once, so state set through one path is seen by the others.
 */
public class NXPLine extends NPAuthPlugin implements NXPSignIn, NXPOAuth {

    public static final String SERVICE_NAME = "line";

    /**
     * Private preference file that holds only the email saved at login, because getUserInfo has no
     * ID token to read it from.
     */
    private static final String LINE_OAUTH_PREF_NAME = "nxpLINEPreference";
    private static final String EMAIL_PREF_KEY_NAME = "nxpLINESignInEmailKey";

    /**
     * Used both to register the result callback and to start the login activity, so the two values
     * must stay equal or the callback never fires.
     */
    private static final int REQUEST_CODE_SIGN_IN = 94000;

    private final String loginChannelId;
    private final LineApiClient lineApiClient;
    private final SharedPreferences preferences;
    private final NPActivityResultManager activityResultManager = NPActivityResultManager.getInstance();

    /**
     * Set by a successful login, getUserInfo or getAccessToken, cleared by clearUserInfo, and read
     * by isConnected.
     */
    private String currentAccessToken;
    /**
     * Created lazily by getMainHandler on first dispatch.
     */
    private Handler mainHandler = null;

    /**
     * Throws if the configured LINE channel id is null, so a plugin object never exists without
     * one.
     */
    public NXPLine(Context context) throws Exception {
        super(context);

        preferences = context.getSharedPreferences(LINE_OAUTH_PREF_NAME, Activity.MODE_PRIVATE);

        loginChannelId = NXPApplicationConfigManager.getInstance().getLineLoginChannelId();

        if (NXStringUtil.isNull(loginChannelId)) {
            throw new IllegalArgumentException("LINE Login ChannelId CHECK!");
        }

        ToyLog.it(NXToyIntegrationTestCode.ActivateLine
                     , "Save LINE key."
                     , "LineLoginChannelId"
                     , loginChannelId);

        // The API client is bound to the same channel id that login passes to the login intent.
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, loginChannelId);
        lineApiClient = apiClientBuilder.build();
    }

    /** 로그인 */
    @Override
    public void login(Activity activity, final NPAuthListener listener) {

        // The callback is registered before startActivityForResult so the result already has a
        // handler when the activity returns.
        activityResultManager.registerActivityResultCallback(REQUEST_CODE_SIGN_IN, (requestCode, resultCode, result) -> {

            if (requestCode != REQUEST_CODE_SIGN_IN) {

                return;
            }

            Bundle returnData = null;

            // A non-OK activity result is reported as CODE_UNKNOWN_ERROR without parsing the
            // intent, and returnData stays null.
            if (resultCode != Activity.RESULT_OK) {
                dispatchAuthResult(listener, CODE_UNKNOWN_ERROR, "Illegal response.", null);
                return;
            }

            NXToyResult toyResult = new NXToyResult();

            LineLoginResult lineLoginResult = LineLoginApi.getLoginResultFromIntent(result);
            LineApiResponseCode responseCode = lineLoginResult.getResponseCode();

            // Maps each LINE response code to an error code and detail in toyResult; only SUCCESS
            // fills returnData.
            switch (responseCode) {

                case SUCCESS:

                    LineCredential lineCredential = lineLoginResult.getLineCredential();
                    LineProfile lineProfile = lineLoginResult.getLineProfile();
                    LineIdToken lineIdToken = lineLoginResult.getLineIdToken();

                    // Success without a credential, profile or ID token is treated as an SDK
                    // failure, and returnData stays null.
                    if (lineCredential == null || lineProfile == null || lineIdToken == null) {

                        toyResult.errorCode = NXToyErrorCode.LINE_UNKNOWN_ERROR.getCode();
                        toyResult.errorDetail = "LINE Login failed due to internal error in LINE SDK.";

                        ToyLog.e(String.format("LINE Login Result UNKNOWN ERROR : code:%s, credential:%s, profile:%s, lineIdToken:%s", responseCode, lineCredential, lineProfile, lineIdToken));

                        break;
                    }

                    // The token is cached before the email is saved and before the bundle is
                    // built, so isConnected turns true even before the listener runs.
                    currentAccessToken = lineCredential.getAccessToken().getTokenString();
                    final String email = lineIdToken.getEmail();

                    // Saved here because getUserInfo later rebuilds the user info from the profile
                    // API, which carries no email.
                    setEmail(email);

                    returnData = new Bundle();
                    returnData.putString("KEY_ID", lineProfile.getUserId());
                    returnData.putString("KEY_ACCESSTOKEN", currentAccessToken);
                    returnData.putString("KEY_EMAIL", email);

                    break;

                // An authentication agent error is reported with the same user-canceled code as a
                // plain cancel.
                case CANCEL:
                case AUTHENTICATION_AGENT_ERROR:
                    LineApiError cancelError = lineLoginResult.getErrorData();

                    toyResult.errorCode = NXToyErrorCode.LINE_LOGIN_USER_CANCELED.getCode();
                    toyResult.errorDetail = String.format("LINE Login canceled by user. code:%s, error:%s.", responseCode, cancelError);
                    break;

                case NETWORK_ERROR:
                    LineApiError networkError = lineLoginResult.getErrorData();

                    toyResult.errorCode = NXToyErrorCode.LINE_NETWORK_ERROR.getCode();
                    toyResult.errorDetail = "LINE Login failed due to network error.";

                    ToyLog.e(String.format("LINE Login Result NETWORK ERROR : code:%s, error:%s", responseCode, networkError));
                    break;

                default:

                    LineApiError apiError = lineLoginResult.getErrorData();

                    toyResult.errorCode = NXToyErrorCode.LINE_LOGIN_FAILED.getCode();
                    toyResult.errorDetail = String.format("LINE Login failed. code:%s, error:%s.", responseCode, apiError);

                    ToyLog.e(String.format("LINE Login Result FAILED ERROR : code:%s, error:%s", responseCode, apiError));
                    break;
            }


            // Every branch ends in this single dispatch, so the listener gets exactly one result
            // per activity result.
            dispatchAuthResult(listener, toyResult.errorCode, toyResult.errorDetail, returnData);
        });

        // OPENID_CONNECT makes LINE return the ID token that the SUCCESS branch requires, and
        // OC_EMAIL asks for the email read from that token.
        Intent loginIntent = LineLoginApi.getLoginIntent(
                activity.getApplicationContext(),
                loginChannelId,
                new LineAuthenticationParams.Builder()
                    .scopes(Arrays.asList(
                            Scope.OPENID_CONNECT,
                            Scope.PROFILE,
                            Scope.OC_EMAIL))
                    .build());

        activity.startActivityForResult(loginIntent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {

        // The SDK calls are blocking network calls, so they run off the calling thread; the result
        // of logout is ignored, and local state is cleared with success reported either way.
        startApiWorkerThread(() -> {

            lineApiClient.logout();

            clearUserInfo();

            if (listener != null) {

                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
            }
        });
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {

        // A null listener returns at once, so no SDK call is made when nobody would receive the
        // result.
        if (listener == null) {

            ToyLog.d("listener parameter is null");
            return;
        }

        startApiWorkerThread(() -> {

            // Both calls finish before either is checked; if both fail, only the token error is
            // reported.
            LineApiResponse<LineAccessToken> accessTokenResponse = lineApiClient.getCurrentAccessToken();
            LineApiResponse<LineProfile> profileResponse = lineApiClient.getProfile();

            if (!accessTokenResponse.isSuccess()) {

                clearUserInfo();

                String errorDetail = String.format("Failed to get access token. code:%s, error:%s.", accessTokenResponse.getResponseCode(), accessTokenResponse.getErrorData());
                dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(), errorDetail, null);

                return;
            }

            if (!profileResponse.isSuccess()) {

                clearUserInfo();

                String errorDetail = String.format("Failed to get profile. code:%s, error:%s.", profileResponse.getResponseCode(), profileResponse.getErrorData());
                dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_PROFILE_FAILED.getCode(), errorDetail, null);

                return;
            }

            LineProfile profile = profileResponse.getResponseData();
            currentAccessToken = accessTokenResponse.getResponseData().getTokenString();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", profile.getUserId());
            bundle.putString("KEY_EMAIL", getEmail());
            bundle.putString("KEY_PERSON_NAME", profile.getDisplayName());
            // A missing picture URL becomes an empty string, not null.
            bundle.putString("KEY_PICTURE_URL", profile.getPictureUrl() != null ? profile.getPictureUrl().toString() : "");
            bundle.putString("KEY_ACCESSTOKEN", currentAccessToken);

            dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        });
    }

    @Override
    public void getFriends(Context context, boolean isSupportPaging, NPAuthFriendsListener listener) {

        if (listener != null) {

            // Friend lists are always answered with CODE_NOT_SUPPORT, and a null listener gets no
            // reply.
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {

        if (listener == null) {

            ToyLog.d("listener parameter is null");
            return;
        }

        // The token is verified first and only then read, so a token the server rejects ends in
        // LINE_NOT_CONNECTED through onFailure.
        verifyToken(new VerifyTokenResponseCallback() {

            @Override
            public void onSuccess() {

                // Runs on the verifyToken worker thread, so this second blocking call is also off
                // the caller's thread.
                LineApiResponse<LineAccessToken> accessTokenResponse = lineApiClient.getCurrentAccessToken();

                if (!accessTokenResponse.isSuccess()) {

                    clearUserInfo();

                    String errorDetail = String.format("Failed to get access token. code:%s, error:%s.", accessTokenResponse.getResponseCode(), accessTokenResponse.getErrorData());
                    dispatchAuthResult(listener, NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(), errorDetail, null);

                    return;
                }

                currentAccessToken = accessTokenResponse.getResponseData().getTokenString();

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACCESSTOKEN", currentAccessToken);

                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, bundle);
            }

            @Override
            public void onFailure(int code, String error) {

                dispatchAuthResult(listener, code, error, null);
            }
        });
    }

    @Override
    public void isConnect(Context context, final NPAuthListener listener) {

        // Unlike isConnected, this asks the LINE server, and a failed check also clears the cached
        // token and email.
        verifyToken(new VerifyTokenResponseCallback() {

            @Override
            public void onSuccess() {

                dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
            }

            @Override
            public void onFailure(int code, String error) {

                dispatchAuthResult(listener, code, error, null);
            }
        });
    }

    @Override
    public boolean isConnected() {

        // Only looks at the cached token without any network call, so a null or blank token means
        // not connected.
        return NXStringUtil.isNotBlank(currentAccessToken);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeLine.getValue();
    }

    /**
     * Both methods are called on the worker thread started by verifyToken, not on the main thread.
     */
    private interface VerifyTokenResponseCallback {
        void onSuccess();
        void onFailure(int errorCode, String errorDetail);
    }

    /**
     * On failure the user info is cleared before onFailure runs, so the callback already sees the
     * logged-out state.
     */
    public void verifyToken(final VerifyTokenResponseCallback callback) {

        startApiWorkerThread(() -> {

            LineApiResponse<LineCredential> verifyTokenResponse = lineApiClient.verifyToken();

            if (verifyTokenResponse.isSuccess()) {

                callback.onSuccess();
            }
            else {

                clearUserInfo();

                String errorDetail = String.format("Line is not connected. Failed to verify token. code:%s, error:%s.", verifyTokenResponse.getResponseCode(), verifyTokenResponse.getErrorData());
                callback.onFailure(NXToyErrorCode.LINE_NOT_CONNECTED.getCode(), errorDetail);
            }
        });
    }

    /**
     * Each call starts a new thread, so calls made at the same time can finish in any order.
     */
    private void startApiWorkerThread(Runnable runnable) {

        Thread apiWorkerThread = new Thread(runnable);
        apiWorkerThread.start();
    }

    private Handler getMainHandler() {

        if (mainHandler == null) {

            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * The post happens even for a null listener, which is then dropped on the main thread; every
     * caller's listener therefore runs on the main looper.
     */
    private void dispatchAuthResult(final NPAuthListener listener, final int errorCode, final String errorDetail, final Bundle returnData) {

        getMainHandler().post(() -> {

            if (listener != null) {

                listener.onResult(errorCode, errorDetail, returnData);
            }
        });
    }

    /**
     * The token and the saved email are cleared together, so getUserInfo never returns an email
     * left over from an earlier session.
     */
    private void clearUserInfo() {

        currentAccessToken = null;
        preferences.edit().remove(EMAIL_PREF_KEY_NAME).apply();
    }

    private void setEmail(String email) {

        //Save Email Info
        preferences.edit().putString(EMAIL_PREF_KEY_NAME, email).apply();
    }

    /**
     * Returns null if no login has saved an email or if clearUserInfo has run since.
     */
    private String getEmail() {
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {

        // Any non-success code becomes an NXPAuthError, with the message used for both text
        // fields.
        login(activity, (result, errorMessage, bundle) -> {
            if (result != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onFailure(new NXPAuthError(result, errorMessage, errorMessage));
                return;
            }

            String id = bundle.getString("KEY_ID");
            // Defaults to an empty string so toCharArray below cannot fail on a missing token.
            String accessToken = bundle.getString("KEY_ACCESSTOKEN", "");
            String email = bundle.getString("KEY_EMAIL");

            // The email is masked in the log, and the token is not written out.
            ToyLog.d("line id:" + id + " , pw:pw , email:" + NXStringUtil.getMaskedEmail(email));
            listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeLine.getValue(), id, accessToken.toCharArray(), email));
        });
    }

    @Override
    public void refreshAccessToken(Context context, NXPOAuth.RefreshAccessTokenCallback callback) {
        // Refreshing here means verifying the stored token and reading the current one; no
        // separate refresh call to LINE is made.
        getAccessToken(context, (result, errorMessage, bundle) -> {
            if (result != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onFailure(result, errorMessage, errorMessage);
                return;
            }

            // A missing token in the bundle is passed on as an empty string.
            callback.onSuccess(bundle.getString("KEY_ACCESSTOKEN", ""));
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
