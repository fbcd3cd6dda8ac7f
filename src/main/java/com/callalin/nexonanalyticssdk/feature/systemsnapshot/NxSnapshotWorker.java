package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Worker for system snapshot
 */
class NxSnapshotWorker implements Runnable {

    @Override
    public void run() {
        NxLogManager logger = NxLogManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        NxLogCreator creator = new NxLogCreator(NxLogInfo.getInstance());
        NxSystemInfo info = NxSystemInfo.getInstance();
        // Context is set on every run, before loading dynamic info.
        info.setApplicationContext(NxContextManager.getInstance().getContext());
        info.loadDynamicSystemInfo();

        creator.fillSystemLogBody(map, info);
        logger.enqueueCoreLog(SystemClock.elapsedRealtime(), "NXLog_SystemSnapshotM", map, false);
    }
}
