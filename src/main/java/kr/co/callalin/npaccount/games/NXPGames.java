package kr.co.callalin.npaccount.games;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.request.NXPGetGameMetaInfoListRequest;
import kr.co.callalin.npaccount.games.request.NXPSetGameMetaInfoRequest;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;

/**
 * The game's meta info of its users (what the game tells about a user's character in a world),
 * kept by the game server: friends' lists show it.
 */
public class NXPGames {

    /**
     * Holder class: the instance is made on the first getInstance, and class loading makes that
     * thread-safe.
     */
    private static class Singleton {
        private static final NXPGames instance = new NXPGames();
    }

    public static NXPGames getInstance() {
        return Singleton.instance;
    }

    private NXPGames() {
    }

    /** Stores the signed-in user's meta info; the listener (if any) gets the server's answer. */
    public void setMetaInfo(Activity activity, String worldId, String characterId, Map<String, String> meta,
                            final NXPGameMetaInfoListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPSetGameMetaInfoRequest(worldId, characterId, meta), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Logged before the listener is called, so the answer shows even when no listener
                // is given.
                ToyLog.d("NXPGames.setMetaInfo", "result", result.toString());
                // The listener is optional here; the cast relies on the request's result class
                // being NXPGameMetaInfoResult.
                if (listener != null) {
                    listener.onResult((NXPGameMetaInfoResult) result);
                }
            }
        });
    }

    /** The meta info of the users (npsn), by npsn. */
    public void getMetaInfoListByNpsns(Context context, List<String> npsns, final NXPGameMetaInfoListListener listener) {
        // The result is cast to NXPGameMetaInfoListResult, the class this request sets.
        NXToyRequestPostman.getInstance().postRequest(new NXPGetGameMetaInfoListRequest(npsns), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("NXPGames.getMetaInfoListByNpsns", "result", result.toString());
                // The listener is required here: it is called without a null check.
                listener.onResult((NXPGameMetaInfoListResult) result);
            }
        });
    }
}
