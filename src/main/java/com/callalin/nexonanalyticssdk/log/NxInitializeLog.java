package com.callalin.nexonanalyticssdk.log;

import android.content.Context;
import android.os.Build;

import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The first log of a start ("initialize"), carrying the game's client info to the engine's
 * message thread.
 */
public class NxInitializeLog extends NxLog {
    private final NxGameClientInfo gameClientInfo;
    private Map<String, Object> testConfig;

    public NxInitializeLog(NxGameClientInfo gameClientInfo) {
        // Not counted in the summary and not an nxlog, so it never appears in the sent or deleted
        // counts.
        super(NxLogInfo.KEY_INITIALIZE_TYPE, SUMMARY_TYPE_NOT_COUNTED, false);
        this.gameClientInfo = gameClientInfo;
    }

    public NxGameClientInfo getGameClientInfo() {
        return gameClientInfo;
    }

    /** The settings a test start applies over the config; null on a normal start. */
    public Map<String, Object> getTestConfig() {
        return testConfig;
    }

    @Override
    public Map getNxLogBody() {
        // Built at each call, so the body holds the values at build time, not at construction.
        Context context = NxContextManager.getInstance().getContext();
        Map<String, Object> body = new HashMap<>();
        body.put("moduleVersion", NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
        body.put("app_name", NxSystemInfo.getApplicationName(context));
        body.put("app_version", NxSystemInfo.getAppVersionName(context));
        body.put("os_name", "Android " + Build.VERSION.RELEASE);
        body.put("toyVersion", NxLogInfo.getInstance().getToyVersion());
        // logServer is left out, not written as null, while no log server is known.
        if (NxLogInfo.getInstance().getLogServer() != null) {
            body.put("logServer", NxLogInfo.getInstance().getLogServer());
        }
        return body;
    }
}
