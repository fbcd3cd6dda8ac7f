package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.teltarix.core.CoreManager;
import com.teltarix.core.PlatformApi;
import com.teltarix.kakao.KakaoUtil;
import com.teltarix.manager.AsyncTaskManager;

/**
 * Sign-in and sign-out for games that show their own sign-in screens (after KGSession.start).
 */
public final class KGSessionForCustomUI {

    private KGSessionForCustomUI() {}

    /**
     * Opens the Kakao session (the user confirms with Kakao) and signs its player in to the
     * platform. A closed sign-in is 9001, no network 1001.
     */
    public static void loginKakao(Activity activity, KGKakaoAuthType authType, final KGResultCallback<Void> callback) {
        Session session = Session.getCurrentSession();
        // Here the callback is required, since every path calls it without a null check. A null
        // session means KakaoUtil.initialize has not run.
        if (session == null) {
            callback.onResult(KGResult.<Void>getResult(KGResult.BAD_REQUEST, "KGSession.start has not run"));
            return;
        }
        Logger.d("KGSessionForCustomUI", "loginKakao: " + authType);
        // The user confirms with Kakao, and then exactly one of the two callbacks below follows.
        session.open(activity, new Session.SessionCallback() {
            @Override
            public void onSessionOpened() {
                AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
                    @Override
                    protected KGResult<Void> doInBackground(Object... objects) {
                        // false means a sign-in the user just made never falls back to the cached
                        // player, so a network failure comes back as it is.
                        return CoreManager.getInstance().signInPlayer(false);
                    }

                    @Override
                    protected void onPostExecute(KGResult<Void> result) {
                        callback.onResult(result);
                    }
                });
            }

            @Override
            public void onSessionOpenFailed(ErrorResult errorResult) {
                // KakaoUtil maps a cancel and a network error to the platform's codes; other Kakao
                // codes pass through.
                callback.onResult(KGResult.<Void>getResult(KakaoUtil.toResultCode(errorResult), errorResult.getErrorMessage()));
            }
        });
    }

    /** Signs the player out of the platform and closes the Kakao session. */
    public static void logout(Activity activity, final KGResultCallback<Void> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... objects) {
                // The server sign-out is sent only when a player is held. Its result is ignored,
                // so the local sign-out below happens even offline.
                if (CoreManager.getInstance().isAuthorized()) {
                    PlatformApi.request("POST", "/v1/player/logout", null);
                }
                // Clears the player and its cached copy, so the next start without network cannot
                // restore this player.
                CoreManager.getInstance().signOutPlayer();
                Session session = Session.getCurrentSession();
                if (session != null) {
                    session.close();
                }
                // Always success: a failed server sign-out is not reported.
                return KGResult.getSuccessResult();
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
