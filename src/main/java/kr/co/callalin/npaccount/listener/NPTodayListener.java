package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * The game's listener of the "today" screen: a click (its meta) and the screen's close.
 */
public interface NPTodayListener {
    /**
     * meta is the clicked item's meta string as the screen gives it.
     */
    void onClick(String meta);

    void onClose(NXToyCloseResult result);
}
