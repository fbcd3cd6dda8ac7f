/*
 * Sends stability logs that mark internal startup stages, through a lazily created singleton.
 * sendInternalStageLog builds a log for a stage code and comment with createCompleteLog. It holds
 * that log in a FIFO queue until NxLogInfo reports that the game screen has been entered. After
 * that, it posts every held log in order before the new one, each through NxNetwork to the
 * NxLogSendWorker domain. While the internal stage switch is off, nothing is built or queued. The
 * constants give the stage codes and matching comment texts, some of which are format strings.
 */
package com.callalin.nexonanalyticssdk.feature.stage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class NxInternalStage {
    public static final String META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn";

    private static NxInternalStage instance = null;
    /**
     * Defaults to false, so until setInternalStageOn(true) is called, every sendInternalStageLog
     * call is dropped with an error log.
     */
    private boolean internalStageOn;
    /**
     * Holds complete log maps built before the game screen was entered; only sendInternalStageLog
     * drains it.
     */
    private Queue<Map> internalLogQueue = new LinkedList<>();

    private NxNetwork network;
    private NxLogInfo logInfo;

    private NxInternalStage() {
        network = NxNetwork.getInstance();
        logInfo = NxLogInfo.getInstance();
    }

    /**
     * Creates the instance on first call; the constructor fetches the NxNetwork and NxLogInfo
     * singletons once and keeps them.
     */
    public static NxInternalStage getInstance() {
        if (instance == null)
            instance = new NxInternalStage();
        return instance;
    }

    public void setInternalStageOn(boolean internalStageOn) {
        this.internalStageOn = internalStageOn;
    }

    public boolean isInternalStageOn() {
        return this.internalStageOn;
    }

    public void sendInternalStageLog(int stageCode, String comment) {
        if (!internalStageOn) {
            NxLogcat.e("Internal Stage Log OFF.");
            return;
        }
        // Each call builds a new stability log with argument 0 and fills its body from the stage
        // code and comment.
        NxStabilityLog stabilityLog = new NxStabilityLog(0);
        stabilityLog.createStageBody(stageCode, comment);
        // Example: stage 1 sent before the game screen is queued; stage 5 sent after entering the
        // game screen posts stage 1 first, then stage 5.
        Map stageLogMap = createCompleteLog(stabilityLog);
        // until the game screen is entered, logs wait in the queue
        if (NxLogInfo.getInstance().isEnterGameScreen()) {
            // flush the queued logs first, then send the current one
            while (!internalLogQueue.isEmpty()) {
                // poll removes from the head, so logs leave in the order they were queued; the
                // isEmpty check keeps poll from returning null here.
                Map nxLogMap = internalLogQueue.poll();
                NxLogcat.d("Send Internal StabilityLog!");
                network.postNxLogToAsync(NxUtils.convertMapToString(nxLogMap), NxLogSendWorker.getDomain());
            }
            // The current log is handed to the network only after the queue is empty, so it always
            // follows all older ones.
            network.postNxLogToAsync(NxUtils.convertMapToString(stageLogMap), NxLogSendWorker.getDomain());
            NxLogcat.d("Send Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
        } else {
            internalLogQueue.offer(stageLogMap);
            NxLogcat.d("Queueing Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
        }
    }

    public Map createCompleteLog(NxStabilityLog stabilityLog) {
        Map logMap;
        // Once NxLogInfo is initialized, the stability log fills its own map from it; before that,
        // the fields are gathered here from the context, Build, the package info and NxSystemInfo.
        if (NxLogInfo.getInstance().isInitLogInfo()) {
            stabilityLog.createLog(NxLogInfo.getInstance());
            logMap = stabilityLog.getLog();
        } else {
            logMap = new HashMap();
            logMap.put("type", "stability");
            logMap.put("stability", stabilityLog.getNxLogBody());

            Context context = NxContextManager.getInstance().getContext();
            logMap.put("osname", "Android " + Build.VERSION.RELEASE);
            logMap.put("uuid2", NxUtils.loadMachineId(context));
            PackageInfo packageInfo = NxSystemInfo.getPackageInfo(context);
            // appversion and appversioncode are left out when no package info can be read.
            if (packageInfo != null) {
                logMap.put("appversion", packageInfo.versionName);
                logMap.put("appversioncode", packageInfo.versionCode);
            }
            logMap.put("devicename", Build.MODEL);
            logMap.put("appid", context.getApplicationContext().getPackageName());
            logMap.put("countryname", Locale.getDefault().getCountry());
            logMap.put("applocale", NxSystemInfo.getInstance().getAppLocale());
            logMap.put("sequenceno", NxLogInfo.getInstance().getSequenceNo());
            logMap.put("serviceid", NxLogInfo.getInstance().getServiceId());
        }
        // Both branches reach these lines, so createdate and timesync are set or overwritten in
        // every returned map; createdate comes from the device clock and timesync is the string
        // "false".
        logMap.put("createdate", NxUtils.convertToTimeString(System.currentTimeMillis()));
        logMap.put("timesync", "false");
        return logMap;
    }

    /* internal stage code list, for stability log */
    public static final int INTERNAL_STAGE_CODE_START_INITIALIZE = 1;
    /**
     * Codes 1 to 10 pair by name with the comment strings below; sendInternalStageLog takes one
     * code together with its comment.
     */
    public static final int INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED = 2;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN = 3;
    public static final int INTERNAL_STAGE_CODE_FAIL_DB_OPEN = 4;
    public static final int INTERNAL_STAGE_CODE_ENTERED_GAME_SCREEN = 5;
    public static final int INTERNAL_STAGE_CODE_ENQUEUED_LOG_FIRSTLY = 6;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC = 7;
    public static final int INTERNAL_STAGE_CODE_FAIL_TIME_SYNC = 8;
    public static final int INTERNAL_STAGE_CODE_SEND_LOG_FIRSTLY = 9;
    public static final int INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY = 10;

    // internal stage comment
    public static final String INTERNAL_STAGE_COMMENT_START_INITIALIZE = "Start Nexon Analytics initialize.";
    public static final String INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED = "System information has been initialized.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN = "The Database has been opened.";
    /**
     * Holds a %s placeholder, so it reads as a format string with one string argument.
     */
    public static final String INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN = "Failed to open database:(%s)";
    public static final String INTERNAL_STAGE_COMMENT_ENTERED_GAME_SCREEN = "It has been enter game screen for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_ENQUEUED_LOG_FIRSTLY = "The NXLog enqueued for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC = "synchronization operation is complete.";
    /**
     * Takes two arguments in order: %d for a numeric status code, then %s for the error text.
     */
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC = "synchronization operation is error. status code:%d, error:%s";
    public static final String INTERNAL_STAGE_COMMENT_SEND_LOG_FIRSTLY = "Succeeded to send NXLog for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY = "Account Login for the first time.";
    /* internal stage code list, for stability log end */

    public static final int INTERNAL_STAGE_CODE_DB_DOWNGRADE = 31;
    public static final String INTERNAL_STAGE_COMMENT_DB_DOWNGRADE = "The Database Downgrade is completed.";

}
