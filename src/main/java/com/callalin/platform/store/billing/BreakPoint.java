package com.callalin.platform.store.billing;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;

/**
 * The hook every order step passes before it runs. With the store debug setting on, each step is
 * logged; the order always goes on (an error handed to onContinued would cancel it).
 */
class BreakPoint {

    interface ActionCallback {
        void onContinued(Error error);
    }

    /**
     * isCompletedState only changes the log text.
     */
    static void checkContinue(String stateName, boolean isCompletedState, ActionCallback callback) {
        if (NXPApplicationConfigManager.getInstance().isEnabledStoreDebug()) {
            ToyLog.d("[BreakPoint] " + stateName + (isCompletedState ? " (completes the order)" : ""));
        }
        // Always continues synchronously with no error, whether the debug setting is on or off.
        callback.onContinued(null);
    }
}
