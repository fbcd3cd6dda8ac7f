package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Told when an SDK screen closes.
 */
public interface NPCloseListener {
    /**
     * Called with the close result of the SDK screen.
     */
    void onClose(NXToyCloseResult result);
}
