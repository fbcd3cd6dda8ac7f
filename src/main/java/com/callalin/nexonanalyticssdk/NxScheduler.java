/*
 * Runs the SDK's background jobs on two single-threaded scheduled executors. One executor is kept
 * for log sending; time sync, configuration, snapshot, summary and user event workers share the
 * other, so those five never run at the same time. startAll first waits for a time sync, then
 * schedules each periodic worker that is not yet scheduled, and schedules none of them when the
 * sync turned log sending off. Server replies come back through the two callbacks given to the
 * time sync and configuration workers. Their parse methods update periods, servers and limits, and
 * setPeriod reports whether a period changed, so only changed workers are cancelled and
 * rescheduled.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.vo.NxConfigVo;
import com.callalin.nexonanalyticssdk.vo.NxTimeSyncVo;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Executing the each worker
 */
class NxScheduler {

    /**
     * Worker type codes for setPeriod; only the first three are handled there, and TIMESYNC or any
     * other code falls to the error branch.
     */
    private static final int DISTPATCHER = 1;
    private static final int SNAPSHOT = 2;
    private static final int CONFIGURATION = 3;
    private static final int TIMESYNC = 4;

    /**
     * Stored-log count above which executeLogSenderInOverCounter triggers an early send; the URL
     * scheme test setup can replace it with any non-zero value.
     */
    private int sendCounter = 100;

    /**
     * Set from the time sync reply's flag; while false, startAll returns before scheduling any
     * worker.
     */
    private boolean logSend = true;

    /**
     * Latch that lets a count above sendCounter trigger only one immediate send, until the count
     * falls back to or below the threshold.
     */
    private boolean isActiveCounter;

    /**
     * Default periods are a send every 60 s, configuration every 24 h, a snapshot every 10 min, a
     * summary every 3 min and user events every 15 s; setPeriod can change only the first three.
     */
    private int senderPeriod = 60;
    private TimeUnit sendTimeType = TimeUnit.SECONDS;
    private int configPeriod = 24;
    private TimeUnit configTimeType = TimeUnit.HOURS;
    private int snapshotPeriod = 10;
    private TimeUnit snapshotTimeType = TimeUnit.MINUTES;
    private int summaryPeriod = 3;
    private TimeUnit summaryTimeType = TimeUnit.MINUTES;
    private int userEventPeriod = 15;
    private TimeUnit userEventTimeType = TimeUnit.SECONDS;

    // callback
    private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
        @Override
        public void setUpTimeSyncInfo(String info) {
            // The result is true only when a synced time was applied and stored, and that outcome
            // is recorded in NxLogInfo as the time sync state.
            boolean result = parseAndSetWithTimeSyncInfo(info);
            NxLogInfo.getInstance().setTimeSync(result);
            NxLogcat.d("Has set up TimeSync Info? " + result);
        }
    };

    public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {
        @Override
        public void setupConfigurationInfo(String info) {
            NxLogcat.d("Has set up Config Info? " + parseAndSetWithConfigInfo(info));
        }
    };

    /**
     * Log sending has its own thread, so a long upload does not delay the other workers, and they
     * do not delay it; the other five workers queue on additionalExecutorService.
     */
    private ScheduledExecutorService logDispatchExecutorService;
    private ScheduledExecutorService additionalExecutorService;

    // Worker
    private NxTimeSyncWorker timeSyncWorker;
    private NxLogSendWorker logSendWorker;
    private NxConfigurationWorker configurationWorker;
    private NxSnapshotWorker snapshotWorker;
    private NxLogSummaryWorker logSummaryWorker;
    private NxUserEventWorker userEventWorker;

    // future
    private Future senderFuture;
    private Future configFuture;
    private Future timeSyncFuture;
    private Future snapshotFuture;
    private Future summaryFuture;
    private Future userEventFuture;

    public NxScheduler() {
        logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor();
        additionalExecutorService = Executors.newSingleThreadScheduledExecutor();

        // Workers are created once and reused by every schedule call, so settings held in them,
        // such as the retry delay and send limit, carry over when a worker is rescheduled.
        timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
        logSendWorker = new NxLogSendWorker();
        configurationWorker = new NxConfigurationWorker(onConfigReceiver);
        snapshotWorker = new NxSnapshotWorker();
        logSummaryWorker = new NxLogSummaryWorker();
        userEventWorker = new NxUserEventWorker();
    }

    /**
     * Executing time sync process in this method
     */
    Future submitTimeSync() {
        // Runs once, not periodically; the Future is kept so cancelTimeSync can stop it.
        timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
        return timeSyncFuture;
    }

    /**
     * Executing log sender in counts
     * 
     * @throws NxDatabaseException
     */
    boolean executeLogSenderInOverCounter() throws NxDatabaseException {

        long logCount = NxDatabase.getInstance(NxContextManager.getInstance().getContext())
                .getLogCount();

        // Example with sendCounter at 100: a count of 150 sets the latch, runs one send and
        // returns true. A later call still at 150 returns false. Once the count drops to 100 or
        // less the latch clears, and the next crossing fires again.
        if (logCount > sendCounter) {
            if (!isActiveCounter) {
                isActiveCounter = true;
                // Runs on the same single dispatch thread as the periodic sender, so an immediate
                // send queues behind a scheduled one instead of running beside it.
                logDispatchExecutorService.execute(logSendWorker);
                return true;
            }
        } else {
            isActiveCounter = false;
        }
        return false;
    }

    /**
     * Executing log sender in period
     * 
     * @param initial : initial delay
     * @param delay : period
     * @param unit
     * @return
     */
    Future scheduleLogSender(long initial, long delay, TimeUnit unit) {
        // A fixed delay counts from the end of one run to the start of the next, so a slow send
        // pushes later sends back instead of stacking them. The previous Future is overwritten
        // here, so callers cancel first, as the parse methods do.
        senderFuture =
                logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initial, delay,
                        unit);
        return senderFuture;
    }

    /**
     * Executing snapshot sender in period
     * 
     * @param initial : initial delay
     * @param delay : period
     * @param unit
     * @return
     */
    Future scheduleSnapshot(long initial, long delay, TimeUnit unit) {
        snapshotFuture =
                additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initial, delay,
                        unit);
        return snapshotFuture;
    }

    /**
     * Executing configuration receiver in period
     * 
     * @param initial : initial delay
     * @param delay : period
     * @param unit
     * @return
     */
    Future scheduleConfiguration(long initial, long delay, TimeUnit unit) {
        configFuture =
                additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initial,
                        delay, unit);
        return configFuture;
    }

    /**
     * Process for summary log
     * 
     * @param initial : initial delay
     * @param delay : period
     * @param unit
     * @return
     */
    Future scheduleSummaryLog(long initial, long delay, TimeUnit unit) {
        summaryFuture =
                additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initial, delay,
                        unit);
        return summaryFuture;
    }

    /**
     * Process for user event
     * 
     * @param initial : initial delay
     * @param delay : period
     * @param unit
     * @return
     */
    Future scheduleUserEventLog(long initial, long delay, TimeUnit unit) {
        userEventFuture =
                additionalExecutorService.scheduleWithFixedDelay(userEventWorker, initial, delay,
                        unit);
        return userEventFuture;
    }

    boolean cancelConfiguration() {
        // cancel(false) lets a run already in progress finish and stops later runs. It returns
        // false when nothing was scheduled, or when the task already finished or was cancelled;
        // the other cancel methods below work the same way.
        return (configFuture == null) ? false : configFuture.cancel(false);
    }

    boolean cancelTimeSync() {
        return (timeSyncFuture == null) ? false : timeSyncFuture.cancel(false);
    }

    boolean cancelSnapshot() {
        return (snapshotFuture == null) ? false : snapshotFuture.cancel(false);
    }

    boolean cancelLogSender() {
        return (senderFuture == null) ? false : senderFuture.cancel(false);
    }

    boolean cancelSummaryLog() {
        return (summaryFuture == null) ? false : summaryFuture.cancel(false);
    }

    boolean cancelUserEventLog() {
        return (userEventFuture == null) ? false : userEventFuture.cancel(false);
    }

    void startAll() {
        try {
            // get blocks the calling thread until the time sync worker's run is over, and only
            // then is logSend read below. Any failure, including interruption, is logged, and
            // startup goes on with the current logSend.
            submitTimeSync().get();
            NxLogcat.i("Completed Time sync!");
        } catch (Exception e) {
            NxLogcat.e("startAll : " + e.getMessage());
        }

        if (!logSend) {
            NxLogcat.w("Log collection is stopped! " + logSend);
            return;
        }

        // start worker
        if (senderFuture == null) {
            // The sender and summary wait one full period before their first run, while
            // configuration and snapshot start at once with an initial delay of 0.
            scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
        }

        if (configFuture == null) {
            scheduleConfiguration(0, configPeriod, configTimeType);
        }

        // Snapshot and user event workers are scheduled only when their feature switches are on at
        // the moment startAll runs.
        if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
            if (snapshotFuture == null) {
                scheduleSnapshot(0, snapshotPeriod, snapshotTimeType);
            }
        }

        if (summaryFuture == null) {
            scheduleSummaryLog(summaryPeriod, summaryPeriod, summaryTimeType);
        }

        if (NxDisplayEventInfo.touchEventCollectionOn) {
            if (userEventFuture == null) {
                scheduleUserEventLog(userEventPeriod, userEventPeriod, userEventTimeType);
            }
        }

        NxLogcat.d("Workers started!");
    }

    /**
     * Order does not matter here: each cancel acts only on its own Future, and one that was never
     * scheduled is skipped.
     */
    void cancelAll() {
        cancelSummaryLog();
        cancelSnapshot();
        cancelConfiguration();
        cancelLogSender();
        cancelTimeSync();
        cancelUserEventLog();

        NxLogcat.d("Workers cancel!!");
    }

    /**
     * Url work Time Interval If you need to change Time interval, use this method.
     * 
     * @param date : url work Time Interval Form : 1000ms, 1s, 1h ...
     * @param type : You should select the worker type - Dispatcher - snapshot - configuration
     * @return
     */
    public boolean setPeriod(String date, int type) {

        // Null or empty input is rejected before any parsing.
        if (NxUtils.isNullOrEmpty(date)) {
            return false;
        }

        String value = date.trim();
        String numStr = "";
        String timeStr = "";

        // Leading digits form the number, and everything from the first non-digit onward is the
        // unit. "90s" gives 90 and "s", " 5m " is trimmed to 5 and "m", and "1500" gives an empty
        // unit read as milliseconds. "10min" gives "min", which matches no case, so the method
        // returns false.
        for (int idx = 0; idx < value.length(); idx++) {
            char c = value.charAt(idx);
            if ('0' <= c && c <= '9') {
                numStr += c;
            } else {
                timeStr = value.substring(idx, value.length());
                break;
            }
        }

        int time = Integer.valueOf(numStr);
        TimeUnit timeUnit;

        switch (timeStr) {
            case "h":
                timeUnit = TimeUnit.HOURS;
                break;
            case "m":
                timeUnit = TimeUnit.MINUTES;
                break;
            case "s":
                timeUnit = TimeUnit.SECONDS;
                break;
            case "ms":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            case "":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            default:
                NxLogcat.e("Type is not correct!");
                return false;
        }

        // Returns false when the new value equals the current one, so callers reschedule only on a
        // real change. "60s" for the dispatcher matches the default and returns false. "1m" counts
        // as a change even though it is the same length of time, because both the number and the
        // unit must match.
        switch (type) {
            case DISTPATCHER:
                if (time == senderPeriod && timeUnit == sendTimeType) {
                    return false;
                } else {
                    senderPeriod = time;
                    sendTimeType = timeUnit;
                }
                break;
            case SNAPSHOT:
                if (time == snapshotPeriod && timeUnit == snapshotTimeType) {
                    return false;
                } else {
                    snapshotPeriod = time;
                    snapshotTimeType = timeUnit;
                }
                break;
            case CONFIGURATION:
                if (time == configPeriod && timeUnit == configTimeType) {
                    return false;
                } else {
                    configPeriod = time;
                    configTimeType = timeUnit;
                }
                break;
            default:
                NxLogcat.e("Worker Type not exist!");
                return false;
        }

        NxLogcat.i("Period set Period!");

        return true;
    }

    /**
     * URL scheme value setting TEST , Do not use for release
     * 
     * @param map
     */
    public void setUpConfigInfo_TEST(Map<String, Object> map) {

        // Reads server, send, storage and period values from the map and applies them at once; the
        // dispatcher is rescheduled only when its period changed.
        if (map == null) {
            NxLogcat.e("URL Scheme value is Null!");
            return;
        }

        // Log Server info
        String serverProtocol = (String) map.get("logServerProtocol");
        String serverDomain = (String) map.get("logServerDomain");

        // send
        Integer sendRetryDelay = (Integer) map.get("sendRetryDelayTime");
        int chunkCount = (Integer) map.get("chunkCount");
        int sendCount = (Integer) map.get("sendCounter");

        // database
        int storageCapacity = (Integer) map.get("storageCapacity");

        // worker
        String logPeriod = (String) map.get("logPeriod");

        // This path passes the high priority level to setDomain; the time sync reply uses the
        // middle level and the configuration reply the low level.
        NxLogSendWorker.setProtocol(serverProtocol);
        NxLogSendWorker.setDomain(serverDomain, NxLogSendWorker.PRIORITY_HIGH_LEVEL);

        // A value of zero keeps the current threshold.
        if (sendCount != 0) {
            sendCounter = sendCount;
        }

        logSendWorker.setRetryDelayTime(sendRetryDelay);
        logSendWorker.setSendLimitCount(chunkCount);

        NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(
                storageCapacity);

        if (setPeriod(logPeriod, DISTPATCHER)) {
            cancelLogSender();
            scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
        }

        NxLogcat.i("Completed URLScheme Value Setting!");
    }

    /**
     * parsing and set up TimeSync info
     * 
     * @param jsonData
     * @return
     */
    public boolean parseAndSetWithTimeSyncInfo(String jsonData) {

        // A parse failure and a null result, such as Gson gives for empty input, both return false
        // without changing any state.
        NxTimeSyncVo vo = null;
        try {
            vo = NxUtils.gson.fromJson(jsonData, NxTimeSyncVo.class);
        } catch (Exception e) {
            NxLogcat.e("TimeSync Info parse Error : " + e.toString());
            return false;
        }

        if (vo == null) {
            NxLogcat.e("TimeSync DTO is " + vo);
            return false;
        }

        boolean nxlogFlag = vo.isNxlogFlag();
        String logServer = vo.getLogServer();
        String syncedTime = vo.getSyncedTime();
        String ipAddress = vo.getIpAddress();

        NxLogcat.i("NxLog Flag value : " + nxlogFlag);
        NxLogcat.i("Log Server value : " + logServer);
        NxLogcat.i("Synced Time value : " + syncedTime);
        NxLogcat.i("Ip Address value : " + ipAddress);

        // log server & time sync
        logSend = nxlogFlag;

        // The flag above is applied before the server and time are checked, so it takes effect
        // even when the method later returns false.
        if (!NxUtils.isNullOrEmpty(logServer)) {
            NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_MIDDLE_LEVEL);
        }

        if (!NxUtils.isNullOrEmpty(ipAddress)) {
            NxLogInfo.getInstance().setIpAdress(ipAddress);
        }

        // Only a present synced time makes the method return true. Without one, the flag, server
        // and IP above are still applied, but the method returns false.
        if (!NxUtils.isNullOrEmpty(syncedTime)) {
            long currentSyncTime = NxUtils.convertToLong(syncedTime);

            NxLogInfo loginfo = NxLogInfo.getInstance();

            loginfo.setBaseTime(currentSyncTime);

            NxLogcat.d("Current Sync Time : " + currentSyncTime);

            // db
            try {
                // The new base time is saved with the time sync flag for the current log key. If
                // the database write fails, the log manager is stopped, the exception is recorded
                // and false is returned, and currentState stays unchanged.
                NxDatabase.getInstance(NxContextManager.getInstance().getContext())
                        .updateBaseTimeAndTimeSync(currentSyncTime, true, loginfo.getCurrentLogKey());

            } catch (NxDatabaseException e) {
                NxLogManager.getInstance().stop();
                new NxExceptionManager().writeException(e);
                return false;
            }

            // Set to 3 when log sending is on and 0 when it is off.
            NxLogManager.currentState = (logSend == true) ? 3 : 0;
            return true;
        }

        return false;
    }

    /**
     * parsing and set up Configuration info
     * 
     * @param jsonData
     * @return
     */
    public boolean parseAndSetWithConfigInfo(String jsonData) {

        NxConfigVo vo = null;
        try {
            vo = NxUtils.gson.fromJson(jsonData, NxConfigVo.class);
        } catch (Exception e) {
            NxLogcat.e("Config Info parse Error : " + e.toString());
            return false;
        }

        if (vo == null) {
            NxLogcat.e("Config DTO is " + vo);
            return false;
        }

        // config server
        NxConfigVo.ConfigServerVo configServerVo = vo.getConfigSever();
        // Each of the three sections is optional, and a missing section leaves its settings as
        // they were.
        if (configServerVo != null) {
            String configProtocol = configServerVo.getProtocol();
            String configServer = null;
            String[] addressList = configServerVo.getAddressList();
            // A null or empty address list is caught and logged and leaves the server null; when
            // addresses exist, only the first is used.
            try {
                // get address
                configServer = addressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }

            NxLogcat.d("Config Server protocol : " + configProtocol);
            NxLogcat.d("Config Server address : " + configServer);

            configurationWorker.setProtocol(configProtocol);
            configurationWorker.setDomain(configServer);
        }

        // Log Server
        NxConfigVo.LogServerVo serverVo = vo.getLogServer();
        if (serverVo != null) {
            String serverProtocol = serverVo.getProtocol();
            String logServer = null;
            String[] addressList = serverVo.getAddressList();

            try {
                logServer = addressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }

            NxLogcat.d("Log Server protocol : " + serverProtocol);
            NxLogcat.d("Log Server address : " + logServer);

            // The log server's protocol and domain change only when an address was found.
            if (!NxUtils.isNullOrEmpty(logServer)) {
                NxLogSendWorker.setProtocol(serverProtocol);
                NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_LOW_LEVEL);
            }
        }

        // Environment
        NxConfigVo.EnvironmentVo environmentVo = vo.getEnvironment();
        if (environmentVo != null) {

            int storageCapacity = environmentVo.getStorageCapacity();
            int chunkCount = environmentVo.getChunkCount();
            String logPeriod = environmentVo.getLogPeriod();
            String reloadPeriod = environmentVo.getReloadPeriod();
            String snapshot = environmentVo.getSnapshotPeriod();

            NxLogcat.d("Environment, mobile storage capacity : " + storageCapacity);
            NxLogcat.d("Environment, mobile chunk count : " + chunkCount);
            NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
            NxLogcat.d("Environment, reload Period : " + reloadPeriod);
            NxLogcat.d("Environment, snapshot : " + snapshot);

            // database
            NxDatabase.getInstance(NxContextManager.getInstance().getContext())
                    .setStorageLimitCount(storageCapacity);

            // worker
            if (setPeriod(reloadPeriod, CONFIGURATION)) {
                // The new period is also used as the initial delay, so the next configuration run
                // comes one full period later instead of at once.
                cancelConfiguration();
                scheduleConfiguration(configPeriod, configPeriod, configTimeType);
            }

            logSendWorker.setSendLimitCount(chunkCount);

            // The same cancel-then-schedule pair keeps a single periodic sender, whose first run
            // comes one full new period later.
            if (setPeriod(logPeriod, DISTPATCHER)) {
                cancelLogSender();
                scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
            }

            // A snapshot period is applied only while snapshots are enabled; otherwise the reply's
            // value is ignored and the stored period stays.
            if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
                if (setPeriod(snapshot, SNAPSHOT)) {
                    cancelSnapshot();
                    scheduleSnapshot(snapshotPeriod, snapshotPeriod, snapshotTimeType);
                }
            }
        }

        return true;
    }
}
