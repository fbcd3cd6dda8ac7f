package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.callalin.standin.StandInAccounts;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the Naver login SDK 4.x (not served): the sign-in over the service's accounts
 * (StandInAccounts.NAVER): its sign-in screen answers the account the user picks there, tokens
 * are the service's, and the profile API answers the token's account.
 */
public class OAuthLogin {

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private volatile String accessToken;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    /**
     * The client ID, secret and name are ignored here; the Naver SDK keeps them for its sign-in.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void setMarketLinkWorking(boolean working) {
    }

    /**
     * No screen is opened here: the account comes from StandInAccounts.NAVER, where the Naver SDK
     * starts its own login activity.
     */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        handler.post(() -> {
            StandInAccounts.Account account = StandInAccounts.NAVER.answerSignIn();
            if (account == null) {
                error(OAuthErrorCode.CLIENT_USER_CANCEL, "user cancel");
                handler.run(false);
            } else {
                accessToken = StandInAccounts.NAVER.issueToken(account);
                error(OAuthErrorCode.NONE, "");
                handler.run(true);
            }
        });
    }

    public String getAccessToken(Context context) {
        return StandInAccounts.NAVER.accountOfToken(accessToken) == null ? null : accessToken;
    }

    /** A new token of the signed-in account, or null when it was signed out. */
    public String refreshAccessToken(Context context) {
        StandInAccounts.Account account = StandInAccounts.NAVER.accountOfToken(accessToken);
        if (account == null) {
            error(OAuthErrorCode.SERVER_ERROR_INVALID_TOKEN, "invalid token");
            return null;
        }
        StandInAccounts.NAVER.revokeToken(accessToken);
        accessToken = StandInAccounts.NAVER.issueToken(account);
        return accessToken;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public boolean logoutAndDeleteToken(Context context) {
        if (accessToken != null) {
            StandInAccounts.NAVER.revokeToken(accessToken);
        }
        accessToken = null;
        StandInAccounts.NAVER.signOut();
        return true;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /** The profile API: the token's account as JSON; an error JSON for a token it does not know. */
    public String requestApi(Context context, String token, String url) {
        StandInAccounts.Account account = StandInAccounts.NAVER.accountOfToken(token == null ? null : token.replaceFirst("^Bearer ", ""));
        try {
            JSONObject json = new JSONObject();
            if (account == null) {
                json.put("resultcode", "024");
                json.put("message", "Authentication failed");
                return json.toString();
            }
            JSONObject response = new JSONObject();
            response.put("id", account.id);
            response.put("email", account.email);
            response.put("name", account.name);
            json.put("resultcode", "00");
            json.put("message", "success");
            json.put("response", response);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void error(OAuthErrorCode code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
    }
}
