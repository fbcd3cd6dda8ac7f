package com.callalin.pub.bar;

import android.content.Context;

/**
 * The deprecated checkVersion: once init has answered, it checks the resources and reports to the
 * old handler.
 */
class CheckVersionCallback implements NXPatcher.IPatcherInitHandler {
    private final Context context;
    private final NXPatcher.ICheckVersionResultHandler handler;
    private final boolean verify;

    CheckVersionCallback(Context context, NXPatcher.ICheckVersionResultHandler handler, boolean verify) {
        this.context = context;
        this.handler = handler;
        this.verify = verify;
    }

    @Override
    public void onInitResult(boolean success, NXPatcher.Error error) {
        // The resource check runs only after a successful init.
        if (success) {
            // No group names are passed, and verify comes from the deprecated call.
            NXPatcher.wrappedCheckVersion(context, null, verify, true, handler);
        } else {
            // The old handler learns of an init failure only through onError.
            handler.onError(error);
        }
    }
}
