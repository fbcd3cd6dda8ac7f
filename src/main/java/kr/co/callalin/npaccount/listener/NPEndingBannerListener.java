package kr.co.callalin.npaccount.listener;

import android.app.Activity;

/**
 * The game's listener of the ending (quit-game) banner: as the banner listener, plus the player's
 * choice to quit.
 */
public interface NPEndingBannerListener extends NPBannerListener {
    /**
     * Called when the player chooses to quit from the ending banner.
     */
    void onExit(Activity activity);
}
