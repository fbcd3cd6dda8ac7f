package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.kakao.auth.Session;
import com.teltarix.core.CoreManager;
import com.teltarix.kakao.KakaoUtil;
import com.teltarix.manager.AsyncTaskManager;

/**
 * The game-platform session.
 */
public final class KGSession {

    private KGSession() {}

    /**
     * Starts the platform for the game's Activity: its entries for the engine, the Kakao session
     * as it was left, and, when that session is open, the player signs in again (from the last
     * player in Kakao cache mode when the platform cannot be reached). A Kakao session that is no
     * longer valid is closed, and the result says so.
     */
    public static void start(Activity activity, final KGResultCallback<Void> callback) {
        // Must run first: signInPlayer reads the context set here to find the cached player.
        CoreManager.getInstance().initialize(activity);
        KGKakaoStory.initialize();
        KakaoUtil.initialize(activity);

        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... objects) {
                Session session = Session.getCurrentSession();
                // With no open Kakao session there is no player to restore, and starting still
                // succeeds, signed out.
                if (!session.isOpened()) {
                    return KGResult.getSuccessResult();
                }
                // true lets the cached player stand in when the platform cannot be reached (Kakao
                // cache mode).
                KGResult<Void> result = CoreManager.getInstance().signInPlayer(true);
                // The platform answered 401, so the Kakao session is closed and the next start
                // finds it not open. The caller still gets 4010.
                if (result.getCode() == KGResult.INVALID_KAKAO_SESSION) {
                    session.close();
                }
                return result;
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                // The callback is optional here.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /** The platform's access token of the signed-in player, or null. */
    public static String getAccessToken() {
        return CoreManager.getInstance().getAccessToken();
    }

    public static boolean isLoggedIn() {
        return CoreManager.getInstance().isAuthorized();
    }
}
