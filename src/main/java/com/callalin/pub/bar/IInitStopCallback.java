package com.callalin.pub.bar;

import android.content.Context;

import java.util.Map;

/**
 * Init called while a download runs stops it first; once it has stopped, init goes on.
 */
class IInitStopCallback implements NXPatcher.IDownloadHandler {
    private final Context context;
    private final NXPatcher.IPatcherInitHandler handler;

    IInitStopCallback(Context context, NXPatcher.IPatcherInitHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onComplete(Map<String, String> results, int patchVersion, NXPatcher.Error error) {
        // Init starts again whatever the outcome. results, patchVersion and error are ignored, so
        // a failed stop does not block init.
        NXPatcher.init(context, handler);
    }

    /**
     * Events of the stopping download are of no interest here.
     */
    @Override
    public void onDownloadProgress(NXPatcher.DownloadInformation download) {
    }

    @Override
    public void onFileDownloaded(String fileName, String filePath) {
    }
}
