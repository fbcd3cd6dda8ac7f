/*
 * Drives the SDK's periodic work on two single-thread scheduled executors. One runs only the log
 * sender, either on its schedule or on demand; the other runs the time sync, configuration,
 * snapshot, summary, user event, info user and sensor tasks in turn. startAllScheduler cancels
 * every task, may block on a one-shot time sync, stops if the shared state is then -1, and
 * otherwise schedules each task with an initial delay taken from its last tick, so restarts keep
 * the cadence. Time sync and configuration replies come back through two callbacks that parse
 * JSON, update servers, storage limits and base time, and reschedule tasks whose periods changed.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigVo;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigurationWorker;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncVo;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncWorker;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUserLogWorker;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorCollectionWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorLogWorker;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSnapshotWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.thread.NxThreadFactory;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Task Scheduling class using ScheduledExecutorService.
 */
public class NxScheduler {
    /** The constant. NxLog Sender working ID.*/
    public static final int LOGSENDER = 1;
    /** The constant. NxLog Snapshot working ID.*/
    public static final int SNAPSHOT = 2;
    /** The constant. NxLog Configuration working ID.*/
    public static final int CONFIGURATION = 3;
    /** The constant. NxLog TimeSync working ID.*/
    public static final int TIMESYNC = 4;

    /**
     * ScheduledExecutorService Thread
     */
    private ScheduledExecutorService logDispatchExecutorService;
    /**
     * Runs every task except the log sender on one thread, so a long time sync, configuration or
     * snapshot run delays the others; with fixed-delay scheduling each next run is counted from
     * the end of the previous one.
     */
    private ScheduledExecutorService additionalExecutorService;

    /**
     * Elapsed-realtime milliseconds of the last start with initFlag set;
     * calculateSchedulingInitTime uses it in place of a worker's tick while that tick is still 0.
     */
    private long schedulerFirstStartUpTime;

    /** ScheduledExecutorService Works. */
    private NxTimeSyncWorker timeSyncWorker;
    /**
     * The workers are built once in the constructor and reused for every reschedule, so period,
     * counter and tick state set on them survives cancelAll and startAllScheduler.
     */
    private NxLogSendWorker logSendWorker;
    private NxSnapshotWorker snapshotWorker;
    private NxConfigurationWorker configurationWorker;
    private NxUserEventWorker userEventWorker;
    private NxInfoUserLogWorker infoUserLogWorker;
    private NxLogSummaryWorker logSummaryWorker;
    private NxSensorCollectionWorker sensorCollectionWorker;
    private NxSensorLogWorker sensorLogWorker;

    /** Futures in ScheduledExecutorService thread. */
    private Future senderFuture;
    /**
     * Each future is null until its task is scheduled and is set back to null by the matching
     * cancel method, which is how the cancel and isRunning methods tell an unscheduled task apart.
     */
    private Future snapshotFuture;
    private Future configFuture;
    private Future summaryFuture;
    private Future infoUserFuture;
    private Future userEventFuture;
    private Future sensorFuture;
    private Future sensorCollectionFuture;

    /**
     * Unlike the others, this future comes from a one-shot submit, so it is done as soon as the
     * single time sync run ends.
     */
    private Future timeSyncFuture;

    /** Each scheduler's init delay time. */
    private long initDelayTimeOfLogSender;
    /**
     * The initial delay last passed to each schedule method, in that task's own time unit;
     * cancelling does not reset these values.
     */
    private long initDelayTimeOfSnapshot;
    private long initDelayTimeOfConfig;
    private long initDelayTimeOfSummary;
    private long initDelayTimeOfUserEvent;
    private long initDelayTimeOfInfoUser;
    private long initDelayTimeOfSensorLog;
    private long initDelayTimeOfSensorCollection;


    /**
     * TimeSync Receiver updated TimeSync info.
     */
    private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
        @Override
        public void setUpTimeSyncInfo(String timeSyncInfoJson, long offsetTime) {
            // The boolean returned here is what NxLogInfo records as the time sync result, so any
            // early false from parsing marks time sync as not set.
            boolean timeSyncInfo = parseAndSetWithTimeSyncInfo(timeSyncInfoJson , offsetTime);
            NxLogInfo.getInstance().setTimeSync(timeSyncInfo);
            NxLogcat.d("Has set up TimeSync Info? " + timeSyncInfo);
        }
    };
    /**
     * Configuration Receiver updated config info.
     */
    public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {
        @Override
        public void setupConfigurationInfo(String configInfoJson) {
            // The result is only logged; all config changes are applied as side effects inside the
            // parse method.
            boolean configInfo = parseAndSetWithConfigInfo(configInfoJson);
            NxLogcat.d("Has set up Config Info? " + configInfo);
        }
    };


    /**
     * NxScheduler constructor
     */
    public NxScheduler() {
        // Each executor owns a single thread, so two tasks on the same executor never run at the
        // same time.
        logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor(new NxThreadFactory());
        additionalExecutorService = Executors.newSingleThreadScheduledExecutor(new NxThreadFactory());

        // Field initializers run before this constructor body, so both callback fields are already
        // non-null when handed to their workers.
        timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
        logSendWorker = new NxLogSendWorker();
        configurationWorker = new NxConfigurationWorker(onConfigReceiver);
        snapshotWorker = new NxSnapshotWorker();
        logSummaryWorker = new NxLogSummaryWorker();
        userEventWorker = new NxUserEventWorker();
        infoUserLogWorker = new NxInfoUserLogWorker();
        sensorCollectionWorker = new NxSensorCollectionWorker();
        sensorLogWorker = new NxSensorLogWorker();
    }

    /**
     * Submit TimeSync task.
     * @return timeSyncFuture
     */
    public Future submitTimeSync() {
        // Submitted once, not scheduled; startAllScheduler waits on the returned future, so that
        // caller blocks until this run ends, including any wait behind a task already running on
        // the shared thread.
        timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
        return timeSyncFuture;
    }

    /**
     * Triggers an extra log send when the stored log count exceeds the sender's counter. The
     * active flag stops repeated calls from queuing more runs while the count stays high: the
     * first call above the threshold sets it and returns true, later calls return false until one
     * sees the count at or below the threshold and clears it. Example with counter 100: 101 logs
     * gives a run and true, then 150 logs gives false, then 90 logs clears the flag and gives
     * false.
     */
    boolean executeLogSenderInOverCounter() throws NxDatabaseException {
        int logCount = NxDatabase.getInstance(NxContextManager.getInstance().getContext()).getLogCount();
        if(logCount > logSendWorker.getSendCounter()) {
            if(!logSendWorker.isActiveCounter()) {
                logSendWorker.setActiveCounter(true);
                NxLogcat.i("executeLogSenderInOverCounter(), LogSender execute.");
                // Runs on the dispatch thread, so it never overlaps a scheduled sender run but may
                // wait behind one.
                logDispatchExecutorService.execute(logSendWorker);
            } else {
                return false;
            }
        } else {
            logSendWorker.setActiveCounter(false);
            return false;
        }
        return true;
    }

    /**
     * Start Log Sending scheduled at ScheduledExecutorService Thread.
     * @param initDelay     time to delay first execution
     * @param period        the period between successive execution
     * @param timeUnit      the time unit of the initialDelay and period parameter
     * @return senderFuture
     */
    Future scheduleLogSender(long initDelay, long period, TimeUnit timeUnit){
        // senderFuture holds only the latest schedule, so callers cancel the previous one first,
        // as startAllScheduler does through cancelAll and the reply handlers do through
        // cancelLogSender.
        initDelayTimeOfLogSender = initDelay;
        senderFuture = logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initDelay, period, timeUnit);
        NxLogcat.i("Log Sender scheduling. initDelay : "+initDelay+
                ", period : "+period+", TimeUnit : "+timeUnit);
        return senderFuture;
    }

    /**
     * Start System Snapshot scheduled at ScheduledExecutorService Thread.
     * @param initDelay     time to delay first execution
     * @param period        the period between successive execution
     * @param timeUnit      the time unit of the initialDelay and period parameter
     * @return snapshotFuture
     */
    Future scheduleSnapshot(long initDelay, long period, TimeUnit timeUnit){
        // Shares the additional thread with every other non-sender task, so its actual start can
        // slip past initDelay while another task runs.
        initDelayTimeOfSnapshot = initDelay;
        snapshotFuture = additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initDelay, period, timeUnit);
        NxLogcat.i("Snapshot scheduling. initDelay : "+initDelay+
                ", period : "+period+", TimeUnit : "+timeUnit);
        return snapshotFuture;
    }

    /**
     * Start Configuration Info scheduled at ScheduledExecutorService Thread.
     * @param initDelay     time to delay first execution
     * @param period        the period between successive execution
     * @param timeUnit      the time unit of the initialDelay and period parameter
     * @return configFuture
     */
    Future scheduleConfiguration(long initDelay, long period, TimeUnit timeUnit){
        // The configuration worker's own period and unit are normally passed in, as
        // startAllScheduler and parseAndSetWithConfigInfo do.
        initDelayTimeOfConfig = initDelay;
        configFuture =  additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initDelay, period, timeUnit);
        NxLogcat.i("Configuration scheduling. initDelay : " + initDelay +
                ", period : " + period + ", TimeUnit : " + timeUnit);
        return configFuture;
    }

    /**
     * Start Log Summary scheduled at ScheduledExecutorService Thread.
     * @param initDelay     time to delay first execution
     * @param period        the period between successive execution
     * @param timeUnit      the time unit of the initialDelay and period parameter
     * @return summaryFuture
     */
    Future scheduleSummaryLog(long initDelay, long period, TimeUnit timeUnit){
        // On a first start the caller passes the full summary period as initDelay, so no summary
        // runs immediately.
        initDelayTimeOfSummary = initDelay;
        summaryFuture =  additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initDelay, period, timeUnit);
        NxLogcat.i("SummaryLog scheduling. initDelay : " + initDelay +
                ", period : " + period + ", TimeUnit : " + timeUnit);
        return summaryFuture;
    }


    /**
     * Start UserEvent Log scheduled at ScheduledExecutorService Thread.
     * @param initDelay     time to delay first execution
     * @param period        the period between successive execution
     * @param timeUnit      the time unit of the initialDelay and period parameter
     * @return userEventFuture
     */
    Future scheduleUserEventLog(long initDelay, long period, TimeUnit timeUnit){
        // Scheduled only while touch events are on, as checked in startAllScheduler.
        initDelayTimeOfUserEvent = initDelay;
        userEventFuture = additionalExecutorService.scheduleWithFixedDelay(userEventWorker, initDelay, period, timeUnit);
        NxLogcat.i("UserEventLog scheduling. initDelay : " + initDelay +
                ", period : " + period + ", TimeUnit : " + timeUnit);
        return userEventFuture;
    }

    /**
     * Schedules the info user worker with fixed delay on the shared thread; startInfoUser supplies
     * the worker's own period and unit.
     */
    Future scheduleInfoUserLog(long initDelay, long period, TimeUnit timeUnit) {
        initDelayTimeOfInfoUser = initDelay;
        infoUserFuture = additionalExecutorService.scheduleWithFixedDelay(infoUserLogWorker, initDelay, period, timeUnit);
        NxLogcat.i("InfoUserLog scheduling. initDelay : " + initDelay + ", period : " + period + ", TimeUnit : " + timeUnit);
        return infoUserFuture;
    }

    /**
     * Delay, period and unit here all belong to the sensor log worker; startAllScheduler adds 3000
     * to the delay, counted in this same unit.
     */
    Future scheduleSensorLog(long initDelay, long period, TimeUnit timeUnit) {
        initDelayTimeOfSensorLog = initDelay;
        sensorFuture = additionalExecutorService.scheduleWithFixedDelay(sensorLogWorker, initDelay, period, timeUnit);
        NxLogcat.i("SensorLog scheduling. initDelay : " + initDelay +
                ", period : " + period + ", TimeUnit : " + timeUnit);
        return sensorFuture;
    }

    /**
     * Takes its delay in the collection worker's unit; startAllScheduler converts the sensor log
     * delay into that unit first.
     */
    Future scheduleSensorEventCollection(long initDelay, long period, TimeUnit timeUnit) {
        initDelayTimeOfSensorCollection = initDelay;
        sensorCollectionFuture = additionalExecutorService.scheduleWithFixedDelay(sensorCollectionWorker, initDelay, period, timeUnit);
        NxLogcat.i("SensorEventCollection scheduling. initDelay : " + initDelay +
                ", period : " + period + ", TimeUnit : " + timeUnit);
        return sensorCollectionFuture;
    }

    /**
     * Cancel Configuration task.
     * @return boolean isCanceled
     */
    boolean cancelConfiguration(){
        // Null means never scheduled or already cancelled, so a repeat call returns false without
        // touching the executor.
        if(configFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Configuration.");
        // cancel(false) stops future runs but lets a run already in progress finish.
        boolean isCanceled = configFuture.cancel(false);
        // Cleared so isRunningConfigWorker turns false and a second cancel does nothing.
        configFuture = null;
        return isCanceled;
    }

    /**
     * Cancel TimeSync task.
     * @return boolean isCanceled
     */
    boolean cancelTimeSync(){
        if(timeSyncFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel TimeSync.");
        // For the one-shot time sync, cancel returns false once the run has completed, but the
        // field is still cleared.
        boolean isCanceled = timeSyncFuture.cancel(false);
        timeSyncFuture = null;
        return isCanceled;
    }

    /**
     * Cancel Snapshot task.
     * @return boolean isCanceled
     */
    boolean cancelSnapshot(){
        if(snapshotFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel System Snapshot.");
        boolean isCanceled = snapshotFuture.cancel(false);
        snapshotFuture = null;
        return isCanceled;
    }

    /**
     * Cancel LogSender task.
     * @return boolean isCanceled
     */
    boolean cancelLogSender(){
        // Only the scheduled sender is cancelled; an extra run already queued by
        // executeLogSenderInOverCounter has no future here and is unaffected.
        if(senderFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Log Sender.");
        boolean isCanceled = senderFuture.cancel(false);
        senderFuture = null;
        return isCanceled;
    }

    /**
     * Same pattern as the other cancel methods: false when nothing is scheduled, otherwise the
     * result of cancel(false), with the field cleared either way.
     */
    boolean cancelSummaryLog() {
        if(summaryFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Summary Log.");
        boolean isCanceled = summaryFuture.cancel(false);
        summaryFuture = null;
        return isCanceled;
    }

    boolean cancelUserEventLog() {
        if(userEventFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel User Event Log.");
        boolean isCanceled = userEventFuture.cancel(false);
        userEventFuture = null;
        return isCanceled;
    }

    boolean cancelInfoUserLog() {
        if(infoUserFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Info User.");
        boolean isCanceled = infoUserFuture.cancel(false);
        infoUserFuture = null;
        return isCanceled;
    }

    boolean cancelSensorLog() {
        if(sensorFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Sensor Log.");
        boolean isCanceled = sensorFuture.cancel(false);
        sensorFuture = null;
        return isCanceled;
    }

    boolean cancelSensorCollection() {
        if(sensorCollectionFuture == null) {
            return false;
        }
        NxLogcat.d("Cancel Sensor Collection.");
        boolean isCanceled = sensorCollectionFuture.cancel(false);
        sensorCollectionFuture = null;
        return isCanceled;
    }

    /**
     * Restarts every task. With initFlag the start time is recorded, time sync always runs, and
     * most tasks start at once while the summary and log sender wait one full period. Without it,
     * time sync runs only after at least an hour in background, and each delay is what remains of
     * the period since that worker's last tick, measured from startTime. startTime must be on the
     * same millisecond clock as the workers' tick times and schedulerFirstStartUpTime.
     */
    void startAllScheduler(boolean initFlag, long startTime) {
        // Cancelling first keeps a restart from leaving a second copy of any task scheduled.
        cancelAll();

        if(initFlag) {
            schedulerFirstStartUpTime = SystemClock.elapsedRealtime();
        }
        final long bgStayTime = NxTimeManager.getInstance().getBackgroundStayTime();
        // 60*60*1000 is 3,600,000 ms, one hour; a background stay of that length or more forces a
        // new sync.
        if(initFlag || bgStayTime >= (60*60*1000L)) {
            try {
                // get() blocks this caller until the sync finishes, so the state and base time it
                // sets are in place before the check below; any failure, interruption included, is
                // only logged and startup continues.
                submitTimeSync().get();
                NxLogcat.i("Completed Time sync!");
            } catch (Exception e) {
                NxLogcat.e("startAll : "+e.getMessage());
            }
        }
        // parseAndSetWithTimeSyncInfo sets -1 when the server flag is false; with that state
        // nothing is scheduled and every task stays cancelled.
        if(NxStateManager.getInstance().getCurrentState() == -1) {
            NxLogcat.w("Nexon analytics Shutdown! current state"+NxStateManager.getInstance().getCurrentStateToString());
            return;
        }

        // Example: config period 5 MINUTES and last tick 3 minutes before startTime leaves 120,000
        // ms, giving a delay of 2; with no tick yet, the first startup time is used instead.
        long time = calculateInitDelayInUnit(startTime, NxConfigurationWorker.executeTickTime, configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());
        scheduleConfiguration(initFlag ? 0 : time, configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());

        if(NxSystemInfo.getInstance().isSystemsnapshotOn()) {
            time = calculateInitDelayInUnit(startTime, NxSnapshotWorker.executeTickTime, snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
            scheduleSnapshot(initFlag ? 0 : time, snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
        }

        time = calculateInitDelayInUnit(startTime, NxLogSummaryWorker.executeTickTime, logSummaryWorker.getSummaryPeriod(), logSummaryWorker.getSummaryTimeType());
        // On a first start the summary waits one full period instead of running at once.
        scheduleSummaryLog(initFlag ? logSummaryWorker.getSummaryPeriod() : time, logSummaryWorker.getSummaryPeriod(), logSummaryWorker.getSummaryTimeType());

        if(NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            time = calculateInitDelayInUnit(startTime, NxUserEventWorker.executeTickTime, userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventTimeType());
            scheduleUserEventLog(initFlag ? 0 : time, userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventTimeType());
        }

        if(NxInfoUser.getInstance().isScheduledInfoUserFlag()) {
            time = calculateInitDelayInUnit(startTime, NxInfoUserLogWorker.executeTickTime, infoUserLogWorker.getInfoUserPeriod(), infoUserLogWorker.getInfoUserTimeType());
            // The delay is already in the info user worker's unit, which startInfoUser schedules
            // with.
            startInfoUser(initFlag ? 0 : time);
        }

        if(NxSensorInfo.getInstance().isSensorCollectionOn()) {
            time = calculateInitDelayInUnit(startTime, NxSensorLogWorker.executeTickTime, sensorLogWorker.getSensorPeriod(), sensorLogWorker.getSensorTimeType());
            // The delay is computed in the sensor log unit and converted into the collection unit;
            // for example 2 MINUTES becomes 120 when the collection unit is SECONDS.
            // TimeUnit.convert truncates, so converting from a finer to a coarser unit drops the
            // remainder.
            scheduleSensorEventCollection(initFlag ? 0 : sensorCollectionWorker.getSensorCollectionTimeType().convert(time, sensorLogWorker.getSensorTimeType()), sensorCollectionWorker.getSensorCollectionPeriod(), sensorCollectionWorker.getSensorCollectionTimeType());
            // The sensor log delay is 3000 of its own time unit past the computed one, so on a
            // first start with MILLISECONDS it begins three seconds in.
            scheduleSensorLog((initFlag ? 0 : time)+3000L, sensorLogWorker.getSensorPeriod(), sensorLogWorker.getSensorTimeType());
        }

        time = calculateInitDelayInUnit(startTime, NxLogSendWorker.executeTickTime, logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
        // Like the summary, the sender waits one full period on a first start; between scheduled
        // runs, executeLogSenderInOverCounter can still trigger it early.
        scheduleLogSender(initFlag ? logSendWorker.getSenderPeriod() : time, logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());

        NxLogcat.d("Workers started!");
    }

    /**
     * Uses the info user worker's own period and unit; initDelay must already be in that unit.
     */
    void startInfoUser(long initDelay) {
            scheduleInfoUserLog(initDelay, infoUserLogWorker.getInfoUserPeriod(), infoUserLogWorker.getInfoUserTimeType());
    }

    /**
     * Returns what is left of a period since the last run, in whatever unit the three arguments
     * share. A tick of 0 means no run yet, so the first start time stands in. Example: period
     * 60000, tick 10000, current 25000 gives diff 15000 and returns 45000. Once diff reaches the
     * period, 0 is returned so the task runs immediately; a current value earlier than the tick
     * returns more than a full period.
     */
    public long calculateSchedulingInitTime(long current, long executeTickTime, long worker_period) {
        long executeTime = executeTickTime;
        if(executeTime == 0) {
            executeTime = schedulerFirstStartUpTime;
        }
        final long diffTime = (current - executeTime);
        if(diffTime < worker_period) {
            return (worker_period) - diffTime;
        }
        return 0;
    }

    /**
     * The same delay for a period in timeUnit, computed in milliseconds and given back in timeUnit,
     * rounded up so that a delay shorter than one unit does not become 0.
     */
    private long calculateInitDelayInUnit(long current, long executeTickTime, long period, TimeUnit timeUnit) {
        // The period goes in as milliseconds, so current and the tick must be milliseconds too.
        long delayMillis = calculateSchedulingInitTime(current, executeTickTime, timeUnit.toMillis(period));
        long delay = timeUnit.convert(delayMillis, TimeUnit.MILLISECONDS);
        // Example: 45,000 ms with MINUTES converts to 0, and since 0 ms is below 45,000 the delay
        // becomes 1 minute; 120,000 ms gives exactly 2 and stays 2.
        return timeUnit.toMillis(delay) < delayMillis ? delay + 1 : delay;
    }

    /**
     * Cancels all Workers.
     */
    void cancelAll() {
        // Cancels all nine futures, time sync included; each cancel does nothing when its future
        // is already null, so calling this again has no further effect.
        cancelSummaryLog();
        cancelSnapshot();
        cancelConfiguration();
        cancelLogSender();
        cancelTimeSync();
        cancelUserEventLog();
        cancelInfoUserLog();
        cancelSensorCollection();
        cancelSensorLog();

        NxLogcat.d("Workers cancel!!");
    }

    /**
     * Parses a period string as leading digits plus a unit suffix: none or "ms" for milliseconds,
     * "s", "m" or "h". Example: "30s" gives 30 SECONDS, " 500 " trims to 500 MILLISECONDS, "5min"
     * is rejected by its suffix. Returns false for null or empty text, an unknown suffix, an
     * unchanged value or an unknown work type; true means the stored period changed, but nothing
     * is rescheduled here.
     */
    public boolean setPeriod(String time, int workType) {
        if(NxUtils.isNullOrEmpty(time)){
            return false;
        }
        String reg = time.trim();

        String period = "";
        String type = "";

        // Digits are collected up to the first non-digit and everything from there is taken as the
        // suffix, so "5 m" yields " m" and is rejected.
        for(int i=0; i<reg.length(); i++) {
            char c = reg.charAt(i);
            if('0' <= c && c <= '9') {
                period += c;
            } else {
                type = reg.substring(i, reg.length());
                break;
            }
        }
        int periodInt = Integer.valueOf(period);
        TimeUnit timeUnit;
        switch (type) {
            case "":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            case "ms" :
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            case "s" :
                timeUnit = TimeUnit.SECONDS;
                break;
            case "m" :
                timeUnit = TimeUnit.MINUTES;
                break;
            case "h" :
                timeUnit = TimeUnit.HOURS;
                break;
            default:
                NxLogcat.e("Type is not correct!");
                return false;
        }
        // Delegates to the typed overload, which only stores the value on the chosen worker.
        final boolean isSuccess = setPeriod(periodInt, timeUnit, workType);

        NxLogcat.i("Period set Period!");
        return isSuccess;
    }

    /**
     * Converts with fixed factors for the four units setPeriod can produce; example: 2 MINUTES
     * gives 120,000. Any other unit falls through the switch and returns 0.
     */
    public long changePeriodToMillisTimeUnit(long period, TimeUnit timeUnit) {
        long changedPeriod = 0;

        switch (timeUnit) {
            case MILLISECONDS :
                changedPeriod = period;
                break;
            case SECONDS :
                changedPeriod = period * 1000L;
                break;
            case MINUTES :
                changedPeriod = period * 60 * 1000L;
                break;
            case HOURS :
                changedPeriod = period * 60 * 60 * 1000L;
                break;
        }
        return changedPeriod;
    }

    /**
     * Stores a new period and unit on the worker picked by workType without touching its schedule,
     * so callers must cancel and reschedule to apply it. Equality needs both number and unit, so
     * 60 SECONDS replacing 1 MINUTES counts as a change. TIMESYNC and any other value reach the
     * default and return false.
     */
    public boolean setPeriod(long period, java.util.concurrent.TimeUnit timeUnit, int workType) {
        switch (workType) {
            case LOGSENDER:
                if(period == logSendWorker.getSenderPeriod() && timeUnit == logSendWorker.getSendTimeType()) {
                    NxLogcat.d("Same period value!");
                    return false;
                }
                logSendWorker.setSenderPeriod(period);
                logSendWorker.setSendTimeType(timeUnit);
                break;
            case SNAPSHOT:
                if(period == snapshotWorker.getSnapshotPeriod() && timeUnit == snapshotWorker.getSnapshotTimeType()) {
                    NxLogcat.d("Same period value!");
                    return false;
                }
                snapshotWorker.setSnapshotPeriod(period);
                snapshotWorker.setSnapshotTimeType(timeUnit);
                break;
            case CONFIGURATION:
                if(period == configurationWorker.getConfigPeriod() && timeUnit == configurationWorker.getConfigTimeType()) {
                    NxLogcat.d("Same period value!");
                    return false;
                }
                configurationWorker.setConfigPeriod(period);
                configurationWorker.setConfigTimeType(timeUnit);
                break;
            default:
                NxLogcat.e("Worker Type not exist!");
                return false;
        }

        return true;
    }

    /**
     * Applies log sender and storage settings from a map: server protocol and domain at the high
     * priority level, the send counter when nonzero, retry delay, chunk count, storage limit and
     * log period. chunkCount, sendCounter and storageCapacity are unboxed to int, so they must be
     * present as Integer values.
     */
    public void setUpConfigInfo_TEST(Map<String, Object> testDataMap) {

        if(testDataMap == null) {
            NxLogcat.e("URL Scheme value is Null!");
            return;
        }
        NxLogcat.i("Set Custom Initialize Config Info : "+testDataMap);
        final String logServerProtocol = (String)testDataMap.get("logServerProtocol");
        final String logServerDomain = (String) testDataMap.get("logServerDomain");

        final Integer sendRetryDelayTime = (Integer) testDataMap.get("sendRetryDelayTime");
        final int chunkCount = (Integer) testDataMap.get("chunkCount");
        final int sendCounter = (Integer) testDataMap.get("sendCounter");
        final int storageCapacity = (Integer) testDataMap.get("storageCapacity");
        final String logPeriod = (String) testDataMap.get("logPeriod");

        NxLogSendWorker.setProtocol(logServerProtocol);
        NxLogSendWorker.setDomain(logServerDomain, NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        // A sendCounter of 0 leaves the sender's current counter unchanged.
        if(sendCounter != 0) {
            logSendWorker.setSendCounter(sendCounter);
        }
        logSendWorker.setRetryDelayTime(sendRetryDelayTime);
        logSendWorker.setSendLimitCount(chunkCount);
        NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(storageCapacity);

        // The sender restarts only when the period changed, with the new period as its first
        // delay, so no send happens immediately.
        if(setPeriod(logPeriod, NxScheduler.LOGSENDER)) {
            cancelLogSender();
            scheduleLogSender(logSendWorker.getSenderPeriod(), logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
        }

        NxLogcat.i("Completed URLScheme Value Setting!");
    }

    /**
     * Applies a time sync reply and returns whether the base time was set. Parse failure, a null
     * result, an empty syncedTime or a failed database update give false; the log server domain
     * and IP address are applied before an empty syncedTime is detected. On success the shared
     * state becomes 4 when nxlogFlag is true and -1 otherwise, which makes startAllScheduler stop
     * before scheduling anything.
     */
    public boolean parseAndSetWithTimeSyncInfo(String timeSyncInfoJson, long offsetLatency) {

        NxTimeSyncVo dto;
        String logServer;
        String ipAddress;
        String syncedTime;

        try {
            dto = NxUtils.gson.fromJson(timeSyncInfoJson, NxTimeSyncVo.class);
        } catch (Exception e) {
            NxLogcat.e("TimeSync Info parse Error : " + e.toString());
            return false;
        }
        if(dto == null) {
            NxLogcat.e("TimeSync DTO is "+dto);
            return false;
        }
        final boolean nxLogFlag = dto.isNxlogFlag();
        logServer = dto.getLogServer();
        syncedTime = dto.getSyncedTime();
        ipAddress = dto.getIpAddress();

        NxLogcat.i("NxLog Flag value : " + nxLogFlag);
        NxLogcat.i("Log Server value : " + logServer);
        NxLogcat.i("Synced Time value : " + syncedTime);
        NxLogcat.i("Ip Address value : " + ipAddress);

        if(!NxUtils.isNullOrEmpty(logServer)) {
            // Each source passes its own priority to setDomain: high for the test map, middle
            // here, low for the config reply.
            NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_MIDDLE_LEVEL);
        }
        if(!NxUtils.isNullOrEmpty(ipAddress)) {
            NxLogInfo.getInstance().setIpAdress(ipAddress);
        }
        if(!NxUtils.isNullOrEmpty(syncedTime)) {
            // Keep the first 23 characters (date, time and milliseconds).
            syncedTime = syncedTime.substring(0, 23);
            NxLogcat.i("Truncated Synced Time value : " + syncedTime);

            long converted = NxUtils.convertToUnixTime(syncedTime);
            NxLogcat.d("Sync Time before add offset : " + converted);

            // Half of offsetLatency is added to the parsed time; for example an offset of 200 adds
            // 100, and integer division drops the remainder, so 201 also adds 100.
            converted += (offsetLatency/2);
            NxLogcat.i("Sync Time after add offset : " + converted + " ms, offset : " + (offsetLatency/2));

            final NxLogInfo logInfo = NxLogInfo.getInstance();

            // The base time is set in memory before the database write, so it stays set even when
            // the write below fails.
            NxTimeManager.getInstance().setBaseTime(converted);
            NxLogcat.d("Current Sync Time : " + converted);
            try {
                NxDatabase.getInstance(NxContextManager.getInstance().getContext()).
                        updateBaseTimeAndTimeSync(converted, true, logInfo.getCurrentLogKey());
            } catch (NxDatabaseException e) {
                // A database failure stops the scheduler and records the exception, and the state
                // update below is skipped.
                NxLogManager.getInstance().stopScheduler(-1);
                NxExceptionManager.getInstance().writeException(e);
                return false;
            }
            NxStateManager.getInstance().setCurrentState(nxLogFlag ? 4 : -1);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Applies a configuration reply section by section; the config server, log server and
     * environment sections are each optional and skipped when null. Returns false only when the
     * JSON cannot be parsed or parses to null, and true otherwise, even when every section is
     * absent or no setting changed.
     */
    public boolean parseAndSetWithConfigInfo(String configServerInfoJson) {
        NxConfigVo dto;
        NxConfigVo.ConfigServerVo configServer = null;
        NxConfigVo.LogServerVo logServer = null;
        NxConfigVo.EnvironmentVo environment = null;
        try {
            dto = NxUtils.gson.fromJson(configServerInfoJson, NxConfigVo.class);
        } catch (Exception e) {
            NxLogcat.e("Config Info parse Error : " + e.toString());
            return false;
        }
        if(dto == null) {
            NxLogcat.e("Config DTO is "+dto);
            return false;
        }

        if((configServer = dto.getConfigSever()) != null) {
            final String protocol = configServer.getProtocol();
            String[] addressList = configServer.getAddressList();
            String firstAddress = null;
            try {
                // A null or empty address list is caught and logged, leaving firstAddress null;
                // unlike the log server branch, the config worker still receives that null domain.
                firstAddress = addressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Config Server protocol : " + protocol);
            NxLogcat.d("Config Server address : " + firstAddress);

            configurationWorker.setProtocol(protocol);
            configurationWorker.setDomain(firstAddress);
        }

        if((logServer = dto.getLogServer()) != null) {
            final String protocol = logServer.getProtocol();
            String[] addressList = logServer.getAddressList();
            String firstAddress = null;
            try {
                firstAddress = addressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Log Server protocol : " + protocol);
            NxLogcat.d("Log Server address : " + firstAddress);

            // The log server protocol and domain are applied together, at the low priority level,
            // only when there is a non-empty first address.
            if(!NxUtils.isNullOrEmpty(firstAddress)) {
                NxLogSendWorker.setProtocol(protocol);
                NxLogSendWorker.setDomain(firstAddress, NxLogSendWorker.PRIORITY_LOW_LEVEL);
            }
        }

        if((environment = dto.getEnvironment()) != null) {
            final int storageCapacity = environment.getStorageCapacity();
            final int chunkCount = environment.getChunkCount();
            final String logPeriod = environment.getLogPeriod();
            final String reloadPeriod = environment.getReloadPeriod();
            final String snapshot = environment.getSnapshotPeriod();

            NxLogcat.d("Environment, mobile storage capacity : " + storageCapacity);
            NxLogcat.d("Environment, mobile chunk count : " + chunkCount);
            NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
            NxLogcat.d("Environment, reload Period : " + reloadPeriod);
            NxLogcat.d("Environment, snapshot : " + snapshot);

            // The storage limit is applied whenever an environment section is present, with no
            // check against the current value.
            NxDatabase.getInstance(NxContextManager.getInstance().getContext()).setStorageLimitCount(storageCapacity);

            // The reload period drives the configuration task; when it changes, the task restarts
            // with the new period as its first delay, so the next fetch is a full period away. A
            // null or empty period makes setPeriod return false and the schedule stays as it is.
            if(setPeriod(reloadPeriod, NxScheduler.CONFIGURATION)){
                cancelConfiguration();
                scheduleConfiguration(configurationWorker.getConfigPeriod(), configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());
            }

            // The chunk count is stored before the period check, so it applies even when the log
            // period is unchanged.
            logSendWorker.setSendLimitCount(chunkCount);
            if(setPeriod(logPeriod, NxScheduler.LOGSENDER)) {
                cancelLogSender();
                scheduleLogSender(logSendWorker.getSenderPeriod(), logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
            }

            // A snapshot period is applied only while snapshots are enabled; otherwise the value
            // is ignored and the worker keeps its previous period.
            if(NxSystemInfo.getInstance().isSystemsnapshotOn()) {
                if(setPeriod(snapshot, NxScheduler.SNAPSHOT)){
                    cancelSnapshot();
                    scheduleSnapshot(snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
                }
            }
        }

        return true;
    }

    /**
     * Get sender runnable object
     * @return Sender beans
     */
    public NxLogSendWorker getLogSendWorker() {
        return logSendWorker;
    }

    /**
     * Get TimeSync runnable object
     * @return TimeSync beans
     */
    public NxTimeSyncWorker getTimeSyncWorker() {
        return timeSyncWorker;
    }

    /**
     * Getters return the worker instances the executors run, so changes made through them affect
     * the scheduled tasks directly.
     */
    public NxSnapshotWorker getSnapshotWorker() {
        return snapshotWorker;
    }
    public NxConfigurationWorker getConfigurationWorker() {
        return configurationWorker;
    }

    public NxLogSummaryWorker getLogSummaryWorker() {
        return logSummaryWorker;
    }

    public NxUserEventWorker getUserEventWorker() {
        return userEventWorker;
    }

    public NxInfoUserLogWorker getInfoUserLogWorker() {
        return infoUserLogWorker;
    }

    public NxSensorCollectionWorker getSensorCollectionWorker() {
        return sensorCollectionWorker;
    }
    public NxSensorLogWorker getSensorLogWorker() {
        return sensorLogWorker;
    }

    /**
     * True only while the task is scheduled, not cancelled and not completed; for the one-shot
     * time sync it turns false once its run ends.
     */
    public boolean isRunningTimeSyncWorker() {
        return timeSyncFuture != null && !timeSyncFuture.isDone() && !timeSyncFuture.isCancelled();
    }

    public boolean isRunningConfigWorker() {
        return configFuture != null && !configFuture.isDone() && !configFuture.isCancelled();
    }

    /**
     * A fixed-delay task's future completes only on cancellation or when a run throws, which per
     * ScheduledExecutorService also suppresses later runs, so false here can also mean the sender
     * stopped after an exception.
     */
    public boolean isRunningLogSenderWorker() {
        return senderFuture != null && !senderFuture.isDone() && !senderFuture.isCancelled();
    }

    public boolean isRunningSystemSnapshotWorker() {
        return snapshotFuture != null && !snapshotFuture.isDone() && !snapshotFuture.isCancelled();
    }

    public boolean isRunningSummaryWorker() {
        return summaryFuture != null && !summaryFuture.isDone() && !summaryFuture.isCancelled();
    }

    public boolean isRunningUserEventWorker() {
        return userEventFuture != null && !userEventFuture.isDone() && !userEventFuture.isCancelled();
    }

    public boolean isRunningInfoUserWorker() {
        return infoUserFuture != null && !infoUserFuture.isDone() && !infoUserFuture.isCancelled();
    }

    public boolean isRunningSensorEventWorker() {
        return sensorFuture != null && !sensorFuture.isDone() && !sensorFuture.isCancelled();
    }

    public boolean isRunningSensorCollectionWorker() {
        return sensorCollectionFuture != null && !sensorCollectionFuture.isDone() && !sensorCollectionFuture.isCancelled();
    }

    /**
     * Reflects the delay last passed to scheduleLogSender, including reschedules from the config
     * reply and the test map, in the sender's time unit at that moment.
     */
    public long getInitDelayTimeOfLogSender() {
        return initDelayTimeOfLogSender;
    }

    public long getInitDelayTimeOfSnapshot() {
        return initDelayTimeOfSnapshot;
    }

    public long getInitDelayTimeOfConfig() {
        return initDelayTimeOfConfig;
    }

    public long getInitDelayTimeOfSummary() {
        return initDelayTimeOfSummary;
    }

    public long getInitDelayTimeOfUserEvent() {
        return initDelayTimeOfUserEvent;
    }

    public long getInitDelayTimeOfInfoUser() { return initDelayTimeOfInfoUser; }

    public long getInitDelayTimeOfSensorLog() {
        return initDelayTimeOfSensorLog;
    }

    public long getInitDelayTimeOfSensorCollection() {
        return initDelayTimeOfSensorCollection;
    }
}
