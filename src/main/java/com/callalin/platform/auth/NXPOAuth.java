package com.callalin.platform.auth;

import android.content.Context;

/**
 * A provider whose access token can be renewed.
 */
public interface NXPOAuth {

    /**
     * The renewed token or the failure arrives through the callback, not as a return value.
     */
    void refreshAccessToken(Context context, RefreshAccessTokenCallback callback);

    interface RefreshAccessTokenCallback {
        void onSuccess(String accessToken);

        void onFailure(int code, String errorCode, String errorDescription);
    }
}
