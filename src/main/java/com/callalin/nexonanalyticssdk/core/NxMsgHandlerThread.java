/*
 * Runs one daemon thread with its own Looper, so every SDK request is handled in order on that
 * single thread. The public methods only post a message that carries the request object. The
 * handler routes each kind to NxLogManager, except initialize, whose setup of system info, log
 * info, time base and database happens here first. getInstance creates the thread on first use and
 * blocks until run() has built the handler or the wait is interrupted; the lock and condition
 * serve only this start-up handshake.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxMsgHandlerThread extends Thread {
    
    /**
     * These are the values for msg.what. The handler acts only on kinds that have a case and
     * ignores the rest.
     */
    public static final int REQUEST_INITIALIZE = 1;
    public static final int REQUEST_STAGE_LOG = 2;
    public static final int REQUEST_ERROR_LOG = 3;
    public static final int REQUEST_LOG = 4;    
    public static final int REQUEST_SYSTEM_LOG = 5;
    public static final int REQUEST_SET_PERIOD = 6;
    
    public static final int REQUEST_INITIALIZE_TEST = 7;
    public static final int REQUEST_SET_USER_INFO = 8;
    public static final int REQUEST_SET_USER_EXTRA_INFO = 9;
    public static final int REQUEST_START_SCHEDULER = 10;
    public static final int REQUEST_STOP_SCHEDULER = 11;
    public static final int REQUEST_INNER_LOG = 12;

    /**
     * Guarded by the synchronized getInstance.
     */
    private static NxMsgHandlerThread instance;

    //Just Message Handler Thread   
    private Handler msgHandler;
    /**
     * startAndWait()로 동작을 안전성 있게 개선
     * msgHandler를 안전하게 shared data로 동기화 되도록 보호하여야 함!
     */   
    private Lock handlerLock = new ReentrantLock();
    /**
     * Signalled once by run() after msgHandler is assigned; startAndWait waits on it.
     */
    private Condition condition = handlerLock.newCondition();    
    
    private NxLogManager logManager;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////    
    NxMsgHandlerThread(){
        super("NxMsgHandlerThread");
        // A daemon thread, so this endless loop does not keep the JVM from exiting.
        setDaemon(true);
        logManager = NxLogManager.getInstance();
    }

    /**
     * The one message thread of the process, started on first use.
     */
    public static synchronized NxMsgHandlerThread getInstance() {
        if (instance == null) {
            instance = new NxMsgHandlerThread();
            instance.startAndWait();
        }
        return instance;
    }
    
    public Handler getNxMsgHandler() {
        return msgHandler;
    }

    /**
     * Returns sendMessage's result, which is false when the Looper is exiting. Handling happens
     * later on this thread, so true means only that the message was queued.
     */
    private boolean request(int what, Object obj) {
        return msgHandler.sendMessage(msgHandler.obtainMessage(what, obj));
    }

    public boolean initialize(NxInitializeLog initializeLog) {
        return request(REQUEST_INITIALIZE, initializeLog);
    }

    public boolean enqueueLog(NxLog log) {
        return request(REQUEST_LOG, log);
    }

    public boolean enqueueSystemInfoLog(NxSystemSnapshotLog log) {
        return request(REQUEST_SYSTEM_LOG, log);
    }

    public boolean restartLogSender(NxRequestLog requestLog) {
        return request(REQUEST_SET_PERIOD, requestLog);
    }

    public boolean setUserInfo(NxUserInfoRequestLog userInfoRequestLog) {
        return request(REQUEST_SET_USER_INFO, userInfoRequestLog);
    }

    public boolean setUserExtraInfo(NxUserInfoRequestLog userInfoRequestLog) {
        return request(REQUEST_SET_USER_EXTRA_INFO, userInfoRequestLog);
    }

    /**
     * These three discard the queue result, so callers cannot tell whether the message was
     * accepted.
     */
    public void startSchedulerAtPeriod(NxRequestLog requestLog) {
        request(REQUEST_START_SCHEDULER, requestLog);
    }

    public void stopScheduler() {
        request(REQUEST_STOP_SCHEDULER, null);
    }

    public void enqueueInnerLog(NxLog log) {
        request(REQUEST_INNER_LOG, log);
    }

    /**
     * The start's work that needs no caller: device, app and log fields, then the store and a new
     * log key with the device time as its base time, then the initialize log.
     */
    private void initializeModule(NxInitializeLog initializeLog) {
        NxGameClientInfo clientInfo = initializeLog.getGameClientInfo();
        Context context = NxContextManager.getInstance().getContext();
        NxInternalStage internalStage = NxInternalStage.getInstance();

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        // Locale and country are set before initialize(context) runs.
        systemInfo.setAppLocale(clientInfo.appLocale);
        systemInfo.setCountryName(clientInfo.countryName);
        systemInfo.initialize(context);
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED,
                NxInternalStage.INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED);

        NxLogInfo logInfo = NxLogInfo.getInstance();
        logInfo.setServiceId(clientInfo.serviceId);
        logInfo.setToyVersion(clientInfo.toyVersion);
        logInfo.initialize(context, clientInfo.info());
        logInfo.loadSystemInfo();

        // Taken back to back with the uptime on the next line, so initUpTime and baseTime mark the
        // same moment. The same baseTime is stored with the new log key.
        long baseTime = System.currentTimeMillis();
        NxTimeManager.getInstance().setInitUpTime(SystemClock.elapsedRealtime());
        NxTimeManager.getInstance().setBaseTime(baseTime);
        try {
            NxDatabase database = NxDatabase.getInstance(context);
            database.connect();
            database.insertBaseTimeAndCreateLogKey(baseTime);
            // The key just created becomes the current key, which NxLogSendWorker keeps while
            // sending.
            logInfo.setCurrentLogKey(database.getLatestLogKey());
        } catch (NxDatabaseException e) {
            internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_FAIL_DB_OPEN,
                    String.format(NxInternalStage.INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN, e.getMessage()));
            // On database failure, NxLogManager.initialize and the summary begin time are both
            // skipped, and the scheduler stops with the shutdown state.
            logManager.stopScheduler(NxStateManager.STATE_SHUTDOWN);
            NxExceptionManager.getInstance().writeException(e);
            return;
        }
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN,
                NxInternalStage.INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN);

        logManager.initialize(initializeLog);
        // Runs last, after the log manager is set up. It writes nothing when no current time is
        // known yet.
        NxLogSummaryWorker.initalizeSummaryBeginTime();
    }

    /**
     * msgHandler의 안전한 생성 시 대기 상태의 스레드를 깨우기 위해 자체적으로 wait/signal 하게 개선
     * 클래스 사용 시 handler가 생성된 것을 보장하고, handler가 필요한 로직에서는 이 메서드를 호출하여 사용하면 됨
     * 불필요한 동기화/wait로 인한 부하가 있을 수 있으므로, 이 메서드보다 getNxMsgHandler를 사용하는 것을 권장함.
     */
    void startAndWait() {
    	// The null check and the await sit under the same lock that run() takes to signal, so the
    	// signal cannot fire between them. If run() has already assigned the handler, no wait
    	// happens. An interrupt ends the wait early and is only logged, which can leave msgHandler
    	// null.
    	this.start();
		handlerLock.lock();
    	try{
    		if(msgHandler == null)
    			condition.await();
    	} catch(InterruptedException e) {
			NxLogcat.e("startAndWait : "+e.getMessage());
    	} finally {
    		handlerLock.unlock();
    	}
    }
    
    @Override
    public void run() {
    	// Must come before the Handler is built, because the Handler binds to this thread's
    	// Looper.
    	Looper.prepare();
    	
        // Each request carries the log or request object of its kind in msg.obj.
        msgHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case REQUEST_INITIALIZE:
                        // Initialization runs on this thread, so it is handled in order before any
                        // request posted after it.
                        initializeModule((NxInitializeLog) msg.obj);
                        break;

                    case REQUEST_LOG:
                    	logManager.enqueueLog((NxLog) msg.obj);
                        break;

                    case REQUEST_SYSTEM_LOG:
                    	logManager.enqueueSystemInfoLog((NxSystemSnapshotLog) msg.obj);
                    	break;
                        
                    case REQUEST_SET_PERIOD:
                    	logManager.restartLogSender((NxRequestLog) msg.obj);
                    	break;

                    case REQUEST_SET_USER_INFO:
                        logManager.setUserInfo((NxUserInfoRequestLog) msg.obj);
                        break;

                    case REQUEST_SET_USER_EXTRA_INFO:
                        logManager.setUserExtraInfo((NxUserInfoRequestLog) msg.obj);
                        break;

                    case REQUEST_START_SCHEDULER:
                        logManager.startScheduler((NxRequestLog) msg.obj);
                        break;

                    case REQUEST_STOP_SCHEDULER:
                        // Workers stop; logs are still taken while the game is away.
                        logManager.stopScheduler(NxStateManager.STATE_INITIALIZED);
                        break;

                    case REQUEST_INNER_LOG:
                        logManager.enqueueInnerLog((NxLog) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        };

        
        // Signals only after msgHandler is assigned, so the woken caller finds it set.
        handlerLock.lock();
    	try { 
    		condition.signalAll();
    	} finally {
    		handlerLock.unlock();
    	}
        // Blocks for the thread's whole life, passing messages to handleMessage one at a time.
        Looper.loop();
    }
}
