package com.callalin.nexonanalyticssdk.log;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's memory, storage and network at this moment ("NXLog_SystemSnapshotM"), with the
 * game's extras if it gave any.
 */
public class NxSystemSnapshotLog extends NxLog {
    private final Object extras;
    /**
     * Null until createSystemSnapshotBody runs.
     */
    private Map<String, Object> body;

    public NxSystemSnapshotLog(Object extras) {
        super(NxSystemInfo.KEY_SYSTEM_TYPE, SUMMARY_TYPE_NOT_COUNTED, false);
        this.extras = extras;
    }

    public void createSystemSnapshotBody(Context context) {
        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        // The context is handed over before the dynamic info is loaded.
        systemInfo.setApplicationContext(context);
        systemInfo.loadDynamicSystemInfo();

        body = new HashMap<>();
        new NxLogCreator(NxLogInfo.getInstance()).fillSystemLogBody(body, systemInfo);
        // Added only when given; null extras leave the key out.
        if (extras != null) {
            body.put(NxSystemInfo.KEY_SYSTEM_INFO_EXTRA, extras);
        }
    }

    @Override
    public Map getNxLogBody() {
        return body;
    }
}
