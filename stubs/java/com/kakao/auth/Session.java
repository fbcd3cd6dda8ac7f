package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.network.ErrorResult;
import com.kakao.network.StandInNetwork;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;

import java.util.Map;

/**
 * STAND-IN, not the Kakao SDK: the Kakao sign-in session. Opening it signs in the account that
 * KakaoTalk on this device is signed in with, at the stand-in server's account store
 * (POST session/open); without one the user has nothing to confirm and the sign-in ends as
 * canceled. The access token is kept in the app's preferences, so the next start finds the
 * session open.
 */
public final class Session {

    public interface SessionCallback {
        void onSessionOpened();

        void onSessionOpenFailed(ErrorResult errorResult);
    }

    private static final String PREFERENCES = "kakao_sdk_session";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static Session current;

    private final SharedPreferences preferences;
    private volatile String accessToken;

    private Session(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public static synchronized void initialize(Context context) {
        if (current == null) {
            current = new Session(context.getApplicationContext());
        }
    }

    public static synchronized Session getCurrentSession() {
        return current;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void open(Activity activity, final SessionCallback callback) {
        StandInNetwork.runInBackground(() -> {
            ErrorResult error = null;
            try {
                ResponseData response = new SingleNetworkTask().requestApi(new SessionRequest("session/open", null));
                if (response.getHttpStatusCode() == 200) {
                    setAccessToken(new ResponseBody(response.getStringData()).getString(KEY_ACCESS_TOKEN));
                } else if (response.getHttpStatusCode() == 404) {
                    error = new ErrorResult(ErrorResult.CANCELED, "The sign-in was closed.");
                } else {
                    error = new ErrorResult(response.getHttpStatusCode(), response.getStringData());
                }
            } catch (Exception e) {
                error = new ErrorResult(ErrorResult.NETWORK_ERROR, e.toString());
            }
            final ErrorResult failure = error;
            StandInNetwork.postToMain(() -> {
                if (failure == null) {
                    callback.onSessionOpened();
                } else {
                    callback.onSessionOpenFailed(failure);
                }
            });
        });
    }

    /** Signs out: the token is dropped at once, and the server forgets it. */
    public void close() {
        if (accessToken == null) {
            return;
        }
        final SessionRequest request = new SessionRequest("session/close", accessToken);
        setAccessToken(null);
        StandInNetwork.runInBackground(() -> {
            try {
                new SingleNetworkTask().requestApi(request);
            } catch (Exception ignored) {
                // The token is gone on this device either way.
            }
        });
    }

    private void setAccessToken(String token) {
        accessToken = token;
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    private static final class SessionRequest extends com.kakao.network.ApiRequest {
        private final String path;
        private final String token;

        SessionRequest(String path, String token) {
            this.path = path;
            this.token = token;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = super.getHeaders();
            if (token != null) {
                headers.put("Authorization", "Bearer " + token);
            }
            return headers;
        }

        @Override
        public String getUrl() {
            return "https://" + path;
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }
}
