package com.callalin.nexonanalyticssdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.nexonanalyticssdk.callback.NxActivitylifecycleCallback;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The analytics engine's entry: the game initializes it once with its Application and client
 * info, then hands it logs and its user. Logs are built and stored on the engine's message thread
 * and sent by its scheduler while a game Activity is in front.
 */
public class NexonAnalytics {
    private static final NexonAnalytics INSTANCE = new NexonAnalytics();

    private boolean processSetUp;
    private Application registeredApplication;

    private NexonAnalytics() {
    }

    public static NexonAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the settings (the region host as log server; the manifest's touch, snapshot and
     * internal-stage switches), registers the Activity callbacks that run the scheduler, and has
     * the message thread set up the store and write the initialize log.
     */
    public synchronized void initialize(Application application, NxGameClientInfo gameClientInfo) {
        // Null arguments return without touching the state, so an engine never initialized stays
        // rejecting logs.
        if (application == null || gameClientInfo == null) {
            return;
        }
        NxStateManager stateManager = NxStateManager.getInstance();
        // State 1 already counts as valid, so logs handed in while initialize runs are taken.
        stateManager.setCurrentState(NxStateManager.STATE_PROCESSING_INITIALIZE);
        NxContextManager.getInstance().setContext(application.getApplicationContext());
        NxLogcat.initLogcatLevel(application);

        // The network setup and the process-wide uncaught-exception handler happen once per
        // process, even across repeated initialize calls.
        if (!processSetUp) {
            processSetUp = true;
            NxNetwork.getInstance().initialize();
            NxExceptionManager.getInstance().registerUncaughtExceptionHandlerInEntirety();
        }

        Bundle metaData = null;
        try {
            metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("initialize, " + e.toString());
        }
        // Without meta-data, an empty Bundle makes every switch below read false.
        if (metaData == null) {
            metaData = new Bundle();
        }
        NxDisplayEventInfo.getInstance().setTouchEventOn(metaData.getBoolean(NxDisplayEventInfo.META_KEY_TOUCH_EVENT_ON));
        NxSystemInfo.getInstance().setSystemsnapshotOn(metaData.getBoolean(NxSystemInfo.META_KEY_SYSTEMSNAPSHOT_ON));
        NxInternalStage internalStage = NxInternalStage.getInstance();
        // The switch is set before the start log, so that log follows this call's setting.
        internalStage.setInternalStageOn(metaData.getBoolean(NxInternalStage.META_KEY_INTERNAL_STAGE_ON));
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_START_INITIALIZE,
                NxInternalStage.INTERNAL_STAGE_COMMENT_START_INITIALIZE);

        // Set before the message thread's initialize, so its first sends use this region host.
        NxLogSendWorker.setDomain(gameClientInfo.regionDomain, NxLogSendWorker.PRIORITY_LOW_LEVEL);

        // Callbacks are registered once per Application object. Calling initialize again does not
        // double the scheduler triggers.
        if (registeredApplication != application) {
            registeredApplication = application;
            application.registerActivityLifecycleCallbacks(new NxActivitylifecycleCallback());
        }

        // The message thread handles requests in order, so a game screen entered now starts the
        // scheduler only after this initialize is done.
        NxMsgHandlerThread.getInstance().initialize(new NxInitializeLog(gameClientInfo));
        stateManager.setCurrentState(NxStateManager.STATE_INITIALIZED);
    }

    public boolean enqueueStageLog(int stage, String comment) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        NxStabilityLog log = new NxStabilityLog(NxStabilityLog.SUMMARY_TYPE_REQUESTED);
        log.createStageBody(stage, comment);
        // The previous stage is recorded even when the enqueue below returns false.
        NxLogInfo.getInstance().setPrevStage(stage);
        return NxMsgHandlerThread.getInstance().enqueueLog(log);
    }

    public boolean enqueueErrorLog(int errorCode, String comment) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        NxStabilityLog log = new NxStabilityLog(NxStabilityLog.SUMMARY_TYPE_REQUESTED);
        log.createErrorBody(errorCode, comment);
        return NxMsgHandlerThread.getInstance().enqueueLog(log);
    }

    public boolean enqueueLog(String type, Map<String, Object> body) {
        if (!NxStateManager.getInstance().isValidModule() || NxUtils.isNullOrEmpty(type)) {
            return false;
        }
        return NxMsgHandlerThread.getInstance().enqueueLog(new NxCustomLog(type, body));
    }

    public boolean enqueueNxLog(INxLog log) {
        if (!NxStateManager.getInstance().isValidModule() || log == null || NxUtils.isNullOrEmpty(log.getTypeName())) {
            return false;
        }
        return NxMsgHandlerThread.getInstance().enqueueLog(new NxCustomLog(log));
    }

    /**
     * A funnel log ("Mobile_Funnel") with the stage name under "funnelstagename".
     */
    public boolean enqueueFunnelLog(String funnelStageName, Map<String, Object> body) {
        // The caller's map is copied, never changed. A null body gives a body with only the stage
        // name, which overrides any same-named key.
        Map<String, Object> funnelBody = body == null ? new HashMap<>() : new HashMap<>(body);
        funnelBody.put(NxLogInfo.KEY_FUNNEL_STAGE_NAME, funnelStageName);
        return enqueueLog(NxLogInfo.KEY_MOBILE_FUNNEL_TYPE, funnelBody);
    }

    /**
     * Logs under "OncePerKeyLog_" + type, once per type in this process; false for a repeat.
     */
    public boolean enqueueLogOnlyOnce(String type, Map<String, Object> body) {
        if (!NxStateManager.getInstance().isValidModule() || NxUtils.isNullOrEmpty(type)) {
            return false;
        }
        // The logged type is ONLYONCE_PRE_TAG + type, so it differs from a plain enqueueLog of the
        // same type.
        String onceType = NxLogInfo.ONLYONCE_PRE_TAG + type;
        if (!NxLogInfo.checkAndSetOnlyOnceType(onceType)) {
            return false;
        }
        return enqueueLog(onceType, body);
    }

    /**
     * A developer log ("NXLog_DevLog"); only levels up to the set dev log level are taken.
     */
    public boolean enqueueDevLog(int level, String message) {
        // Checked before module validity. With the dev level at 2, levels 0–2 pass and 3 is
        // dropped.
        if (level > NxLogInfo.getInstance().getDevLogLevel()) {
            return false;
        }
        Map<String, Object> body = new HashMap<>();
        body.put(NxLogInfo.KEY_DEV_LEVEL, level);
        body.put(NxLogInfo.KEY_DEV_MESSAGE, message);
        return enqueueLog(NxLogInfo.KEY_DEV_LOG_TYPE, body);
    }

    public boolean setDevLogLevel(int level) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        NxLogInfo.getInstance().setDevLogLevel(level);
        return true;
    }

    /**
     * A system snapshot now, with the game's message as its extras.
     */
    public boolean enqueueSystemInfoLog(Object message) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        return NxMsgHandlerThread.getInstance().enqueueSystemInfoLog(new NxSystemSnapshotLog(message));
    }

    /**
     * The user of later logs' headers; its fields are copied now.
     */
    public void setUserInfo(NxUserInfo userInfo) {
        if (NxStateManager.getInstance().isValidModule()) {
            NxMsgHandlerThread.getInstance().setUserInfo(new NxUserInfoRequestLog(userInfo));
        }
    }

    public boolean setUserExtraInfo(String key, String value) {
        if (!NxStateManager.getInstance().isValidModule() || NxUtils.isNullOrEmpty(key)) {
            return false;
        }
        return NxMsgHandlerThread.getInstance().setUserExtraInfo(new NxUserInfoRequestLog(key, value));
    }

    /**
     * Sends from now on every period.
     */
    public boolean restartLogSender(long period, TimeUnit timeUnit) {
        // Rejects a zero or negative period and a null unit. For example, (30, SECONDS) sends
        // every 30 seconds.
        if (!NxStateManager.getInstance().isValidModule() || period <= 0 || timeUnit == null) {
            return false;
        }
        Map<String, Object> requestData = new HashMap<>();
        requestData.put(NxLogInfo.KEY_EXTERNAL_PERIOD, period);
        requestData.put(NxLogInfo.KEY_EXTERNAL_TIMEUNIT, timeUnit);
        return NxMsgHandlerThread.getInstance().restartLogSender(new NxRequestLog(requestData));
    }
}
