package com.callalin.pub.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Tells the download service when the network changes, so that downloads paused for want of a
 * network go on.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final NXPatcherDownloadService.ResumeCallback callback;

    ConnectivityReceiver(NXPatcherDownloadService.ResumeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast also comes when the network is lost, so onResume can run while still
        // offline.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            callback.onResume();
        }
    }
}
