package com.callalin.platform.store.billing;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;

/**
 * Sees the transaction before each order step; with the store debug setting on, it logs it.
 */
class Processor {

    /**
     * Only logs; it changes nothing and is silent with the debug setting off.
     */
    static void willProcess(Transaction transaction) {
        if (NXPApplicationConfigManager.getInstance().isEnabledStoreDebug()) {
            ToyLog.d("[Processor] " + transaction);
        }
    }
}
