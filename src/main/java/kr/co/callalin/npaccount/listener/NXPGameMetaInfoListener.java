package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Gets the answer of storing game meta info; it has no payload.
 */
public interface NXPGameMetaInfoListener {
    void onResult(NXPGameMetaInfoResult result);
}
