package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The game's listener of the plate (settings) screen: the result of an item's action.
 */
public interface NPPlateListener {
    /**
     * Called with the result of the item action that was performed.
     */
    void onActionPerformedResult(NXToyResult result);
}
