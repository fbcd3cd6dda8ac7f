/*
 * Runs Apple sign-in inside an in-app web dialog and persists the outcome in private shared
 * preferences. signIn builds a server URL from app configuration, opens the dialog and registers
 * two custom-scheme handlers. The completion handler extracts and decodes the id token, stores the
 * user id, token and email, and reports success. The failure handler maps the error parameter to a
 * cancel or server error, and closing the dialog reports a cancel. The pending callback and dialog
 * are shared state, cleared when used, so each attempt delivers one result.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPAppleWebOAuth implements NXPAppleOAuthInterface {

    private static final String APPLE_OAUTH_PREF_NAME = "nxpAppleSignInOAuthPreference";
    private static final String USER_ID_PREF_KEY_NAME = "nxpAppleSignInUserIdKey";
    private static final String ID_TOKEN_PREF_KEY_NAME = "nxpAppleSignInIdTokenKey";
    private static final String EMAIL_PREF_KEY_NAME = "nxpAppleSignInEmailKey";
    /**
     * The sign-in page ends the flow by loading one of these URLs, and the dialog routes each to
     * the handler registered for it in signIn.
     */
    private static final String APPLE_SIGN_IN_COMPLETE_SCHEME = "nexon://apple-sign-in/complete";
    private static final String APPLE_SIGN_IN_FAIL_SCHEME = "nexon://apple-sign-in/fail";
    /**
     * Filled by getSignInUrl with the server domain, the client id and the URL-encoded app id, in
     * that order.
     */
    private static final String APPLE_SIGN_IN_WEB_URL = "%s/page/appleid/login/%s.nx?bundleid=%s";
    /**
     * This value of the error query parameter maps to the user-cancel code instead of the server
     * error code.
     */
    private static final String APPLE_SIGN_IN_USER_CANCELLED_MESSAGE = "user_cancelled_authorize";

    /**
     * Guards the handoff of signInCallback and appleSignInWebDialog, so that each is read and
     * cleared as a single step.
     */
    private final Object lock = new Object();
    private SharedPreferences preferences;
    /**
     * Non-null while a sign-in dialog is open; its presence is what marks a sign-in as in
     * progress.
     */
    private NXPWebDialog appleSignInWebDialog;
    private NXToyLocaleManager localeManager;
    /**
     * Callback of the current attempt; it is cleared on the first dispatch, so later events of the
     * same attempt are dropped.
     */
    private SignInCallback signInCallback;

    /**
     * Bundle keys of the success result; they are package-private so the sign-in plugin can read
     * them.
     */
    static final String KEY_USERID = "userId";
    static final String KEY_ID_TOKEN = "idToken";
    static final String KEY_ID_EMAIL = "email";

    public NXPAppleWebOAuth(@NonNull Context context) {
        preferences = context.getSharedPreferences(APPLE_OAUTH_PREF_NAME, Activity.MODE_PRIVATE);
        localeManager = NXToyLocaleManager.getInstance(context);
    }

    @Override
    public void signIn(@NonNull Activity activity, @Nullable SignInCallback signInCallback) {
        // A second attempt while a dialog is open fails at once. The refusal goes straight to the
        // new callback, so the pending callback of the first attempt is kept.
        if (appleSignInWebDialog != null) {
            if (signInCallback != null)
                signInCallback.onFailed(NXToyErrorCode.APPLE_AUTH_ALREADY_IN_PROGRESS.getCode(), localeManager.getString(R.string.npres_auth_apple_sign_in_already_in_progress));
            return;
        }

        // Stored before any failure path below, so that dispatchFailResult can reach it.
        this.signInCallback = signInCallback;

        String appleSignInUrl = getSignInUrl();
        // A null URL here comes from the encoding exception in getSignInUrl; the attempt fails
        // before any dialog exists.
        if (NXStringUtil.isNullOrEmpty(appleSignInUrl)) {
            dispatchFailResult(NXToyErrorCode.APPLE_AUTH_INTERNAL_ERROR.getCode(), localeManager.getString(R.string.npres_auth_apple_internal_logic_error));
            return;
        }

        NXPWebInfo webInfo = new NXPWebInfo(appleSignInUrl);
        webInfo.setFullScreen(false);
        webInfo.setTitle(localeManager.getString(R.string.npres_auth_sign_in_with_apple_webview_title));
        webInfo.addSchemeAction(APPLE_SIGN_IN_COMPLETE_SCHEME, createSchemeActionForSucceed());
        webInfo.addSchemeAction(APPLE_SIGN_IN_FAIL_SCHEME, createSchemeActionForFail());
        
        appleSignInWebDialog = NXPWebDialog.newInstance(activity, webInfo);
        appleSignInWebDialog.setSchemeActions(webInfo.getSchemeActions());
        // Closing the dialog reports a user cancel. If a handler already dispatched a result, the
        // callback is null by then and this report is dropped.
        appleSignInWebDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                dispatchFailResult(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), "user canceled");
                // Clearing the field lets a new signIn start once the dialog has closed.
                appleSignInWebDialog = null;
            }
        });
        appleSignInWebDialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void signOut() {
        // Removes only the three sign-in values; apply writes to disk later, but reads through
        // this preferences object see the removal at once.
        preferences.edit()
                .remove(USER_ID_PREF_KEY_NAME)
                .remove(ID_TOKEN_PREF_KEY_NAME)
                .remove(EMAIL_PREF_KEY_NAME)
                .apply();
    }

    @Override
    public boolean isConnected() {
        // Connected means a non-empty stored id token; no expiry or server check is made.
        return NXStringUtil.isNotEmpty(getAccessToken());
    }

    @Nullable
    @Override
    public String getAccessToken() {
        // The stored id token is what this class hands out as the access token.
        return preferences.getString(ID_TOKEN_PREF_KEY_NAME, null);
    }

    @Override
    public String getEmail() {
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    @Nullable
    @Override
    public String getUserId() {
        return preferences.getString(USER_ID_PREF_KEY_NAME, null);
    }


    private NXPWebSchemeActionListener createSchemeActionForSucceed() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String url) {
                // The id token is read from the JSON in the token query parameter of the redirect
                // URL, under id_token.
                String idToken = getIdToken(url);

                // The decoded payload supplies the user id from its sub claim and the email from
                // its email claim, each defaulting to empty when absent.
                JSONObject userJson = parseUserJson(idToken);
                String userId = null;
                String email = null;
                if (userJson != null) {
                    userId = userJson.optString("sub", "");
                    email = userJson.optString("email", "");
                }

                // A missing token, an undecodable payload and an empty sub all end here, because
                // userId stays null whenever parsing fails.
                if (NXStringUtil.isNullOrEmpty(userId) || NXStringUtil.isNullOrEmpty(idToken)) {
                    dispatchFailResult(NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode(), localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed));
                    dismissSignInWebDialog();
                    return;
                }

                // Values are persisted before the callback runs, so queries made from inside the
                // callback already see the new login.
                preferences.edit()
                        .putString(USER_ID_PREF_KEY_NAME, userId)
                        .putString(ID_TOKEN_PREF_KEY_NAME, idToken)
                        .putString(EMAIL_PREF_KEY_NAME, email)
                        .apply();

                Bundle results = new Bundle();
                results.putString(KEY_USERID, userId);
                results.putString(KEY_ID_TOKEN, idToken);
                results.putString(KEY_ID_EMAIL, email);

                // The result is dispatched before the dialog is dismissed, so any close event that
                // follows finds no callback, and no cancel is reported after a success.
                dispatchSignInResult(results);
                dismissSignInWebDialog();
            }
        };
    }

    private NXPWebSchemeActionListener createSchemeActionForFail() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String url) {
                // The error query parameter carries the reason; when it is absent or empty, a
                // localized parsing-failure text is used instead.
                Map<String, String> params = NXStringUtil.parseQueryString(url);
                String failReason = params.get("error");

                if (NXStringUtil.isNullOrEmpty(failReason)) {
                    failReason = localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed);
                }

                // Only the exact value user_cancelled_authorize maps to the cancel code; every
                // other reason, the fallback text included, becomes a server error.
                int errorCode = APPLE_SIGN_IN_USER_CANCELLED_MESSAGE.equals(failReason)
                        ? NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()
                        : NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode();
                dispatchFailResult(errorCode, failReason);

                dismissSignInWebDialog();
            }
        };
    }

    @Nullable
    private String getSignInUrl() {
        NXPApplicationConfigManager cfgMgr = NXPApplicationConfigManager.getInstance();

        try {
            // The checked exception can only come from an unknown charset, and UTF-8 is a charset
            // Java requires every platform to support.
            String playnexusDomain = cfgMgr.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl(); // boltDomain
            String gameCode = cfgMgr.getClientId();
            // The app id is URL-encoded because it becomes the bundleid query value.
            String packageName = URLEncoder.encode(NXToyCommonPreferenceController.getInstance().getAppId(), "UTF-8");

            return String.format(APPLE_SIGN_IN_WEB_URL, playnexusDomain, gameCode, packageName);
        } catch (UnsupportedEncodingException uee) {
            ToyLog.e("appleSignIn getSignInUrl exception", "error", uee.toString());
            return null;
        }
    }

    @Nullable
    private String getIdToken(String signInSuccessedUrl) {
        Map<String, String> params = NXStringUtil.parseQueryString(signInSuccessedUrl);
        String encodedUser = params.get("token");

        try {
            // The token parameter holds a JSON object; malformed JSON, or a missing id_token,
            // makes getString throw, and null is returned.
            return new JSONObject(encodedUser).getString("id_token");
        } catch (JSONException je) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", je.toString());
            return null;
        }
    }

    @Nullable
    private JSONObject parseUserJson(@Nullable String idTokenSet) {

        if (NXStringUtil.isNullOrEmpty(idTokenSet)) {
            return null;
        }

        try {
            // An id token is a JWT made of header, payload and signature joined by dots. The
            // payload is the second part, and its Base64 text is decoded and parsed as JSON.
            String[] chunks = idTokenSet.split("\\.");
            String body = "";

            if (chunks.length >= 2) {
                body = chunks[1];
            } else {
                ToyLog.e("appleSignIn encodedUser parse failed", "error", "idTokenSet is invalid");
                return null;
            }

            return new JSONObject(NXStringUtil.base64DecodeStr(body));

        } catch (Exception e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
        }
        return null;
    }

    /**
     * The field is cleared before dismiss, so a close event arriving during dismissal finds it
     * already null; a second call does nothing.
     */
    private void dismissSignInWebDialog() {
        synchronized (lock) {
            NXPWebDialog webDialog = appleSignInWebDialog;
            appleSignInWebDialog = null;
            if (webDialog != null) {
                webDialog.dismiss();
            }
        }
    }

    /**
     * Taking and nulling the callback under the lock means only the first dispatch of an attempt
     * is delivered; the callback itself runs while the lock is held.
     */
    private void dispatchSignInResult(Bundle data) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;
            if (callback != null) {
                callback.onSignIn(data);
            }
        }
    }

    /**
     * Uses the same handoff as dispatchSignInResult, so a failure or cancel arriving after a
     * result has already been delivered is dropped.
     */
    private void dispatchFailResult(int errorCode, String errorMessage) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;
            if (callback != null) {
                callback.onFailed(errorCode, errorMessage);
            }
        }
    }
}
