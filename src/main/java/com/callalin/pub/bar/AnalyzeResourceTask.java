package com.callalin.pub.bar;

import android.content.Context;

import java.util.Set;

/**
 * The resource analysis of checkResource, run on the check-version thread: it compares the patch's
 * files of the groups with the files on disk, and its ResourceAnalyzeListener reports the result.
 */
class AnalyzeResourceTask implements Runnable {
    final Context context;
    final Set<String> groupNames;
    final boolean verify;
    final NXPatcher.ICheckResourceHandler handler;
    final NXPatcher.DownloadInformation information;
    final NXPatcher.PatchStatus status;

    /**
     * Holds the arguments of one checkResource call until the task runs. groupNames is stored as
     * given, not copied.
     */
    AnalyzeResourceTask(Context context, Set<String> groupNames, boolean verify, NXPatcher.ICheckResourceHandler handler,
            NXPatcher.DownloadInformation information, NXPatcher.PatchStatus status) {
        this.context = context;
        this.groupNames = groupNames;
        this.verify = verify;
        this.handler = handler;
        this.information = information;
        this.status = status;
    }

    @Override
    public void run() {
        // The listener gets this task, so handler, information and status are still reachable when
        // the analysis answers.
        NXPatcher._patch.analyze(context, groupNames, verify, new ResourceAnalyzeListener(this));
    }
}
