package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.eve.result.NXPEveResult;

/**
 * Gets what the Eve page ended with.
 */
public interface NXPEveListener {
    /**
     * Called when the Eve page ends, with the page's result.
     */
    void onResult(NXPEveResult result);
}
