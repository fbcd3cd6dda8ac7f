/*
 * Funnels every enqueue method through one synchronized path: enqueueCoreLog checks the module
 * state, records a summary row, builds the log and inserts it into the database with the current
 * log key. initialize sets up the database, a new scheduler and the shared log info, and must run
 * before the other calls, since those fields are only assigned there. User and info-user calls
 * update the user manager and info-user singletons and reload identifiers when the user changes.
 * Scheduler calls start, restart or cancel the sender and set the module state. Database failures
 * write a crash record and cancel all schedulers with state -1.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.log.NxExceptionLog;
import com.callalin.nexonanalyticssdk.log.NxInfoUserLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class NxLogManager {
    private NxDatabase database;
    private NxLogInfo logInfo;
    private NxScheduler scheduler;
    
    private NxLogManager() {
        
    }
    
    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Singleton {
        private static final NxLogManager INSTANCE = new NxLogManager();
    }

    public static NxLogManager getInstance() {
        return Singleton.INSTANCE;
    }
    
    /**
     * Runs the normal initialization first so the scheduler exists before the test config is
     * applied to it; a null test config leaves the normal setup as it is.
     */
    public void initialize_TEST(NxInitializeLog _initializeNxLog) {
        initialize(_initializeNxLog);

        if(_initializeNxLog.getTestConfig() != null) {
            NxLogcat.d("Set Initialize Test Config!");
            scheduler.setUpConfigInfo_TEST(_initializeNxLog.getTestConfig());
        }
    }

    public void initialize(NxInitializeLog _initializeNxLog) {
        NxLogcat.d("LogManager init!");
        NxContextManager contextManager = NxContextManager.getInstance();
        database = NxDatabase.getInstance(contextManager.getContext());
        // A new scheduler is made on each call, so a second initialize replaces the earlier one
        // without cancelling it.
        scheduler = new NxScheduler();
        logInfo = NxLogInfo.getInstance();

        // Uses the logInfo assigned just above; calling this before that assignment would hit a
        // null field.
        loadAdid();
        boolean isInit = enqueueCoreLog(_initializeNxLog);
        NxLogcat.d("enqueue success : "+ isInit);

        // If the initialize log was not stored (invalid module, summary type 1, failed build or a
        // database error), the stage log and the exception log are skipped.
        if(!isInit) {
            return;
        }

        NxInternalStage.getInstance().sendInternalStageLog(6, "The NXLog enqueued for the first time.");

        enqueueExceptionLog();
        NxLogcat.i("Initialize Completed!");
    }

    public void loadAdid() {
        NxContextManager contextManager = NxContextManager.getInstance();
        logInfo.loadADID(contextManager.getContext());
    }

    public void enqueueExceptionLog() {
        NxExceptionLog exceptionLog = new NxExceptionLog();

        // A false createLogBody means no body was built, and nothing is enqueued.
        if(exceptionLog.createLogBody()) {
            enqueueCoreLog(exceptionLog);
        }
    }

    public void setUserInfo(NxUserInfoRequestLog _userInfoReqLog) {
        NxUserManager userManager = NxUserManager.getInstance();
        NxUserInfo currentUserInfo = _userInfoReqLog.getUserInfo();

        // A null user clears the stored user, reloads the resource identifier and drops the
        // periodic info-user data.
        if(currentUserInfo == null) {
            NxLogcat.i("Current User Info is Null, Remove User Info!");
            userManager.setUserInfo(null);
            logInfo.loadResourceUserIdentifier();
            NxInfoUser.getInstance().clearPeriodicInfoUser();
            return;
        }

        NxUserInfo prevUserInfo = userManager.getUserInfo();
        boolean isEqual = false;

        // The first-login stage log goes out only while no user was stored and isFirstLogin is
        // still false; setFirstLogin(true) blocks repeats.
        if(prevUserInfo == null) {
            if(!userManager.isFirstLogin()) {
                NxInternalStage.getInstance().sendInternalStageLog(10, "Account Login for the first time.");
                userManager.setFirstLogin(true);
            }

            NxLogcat.i("Prev UserInfo is Null!");
        } else {
            isEqual = prevUserInfo.isEquals(currentUserInfo);
        }

        // A new or changed user resets state in this order: ADID reload, periodic info-user data
        // cleared, user stored, then the identifier reloaded after the new user is in place.
        if(!isEqual) {
            NxLogcat.i("Change User Info!");
            loadAdid();
            NxInfoUser.getInstance().clearPeriodicInfoUser();
            userManager.setUserInfo(currentUserInfo);
            logInfo.loadResourceUserIdentifier();
        }
    }

    public void setUserExtraInfo(NxUserInfoRequestLog _userInfoReqLog) {
        String key = _userInfoReqLog.getUserInfoExtraKey();
        Object value = _userInfoReqLog.getUserInfoExtraValue();
        NxLogcat.i("User Extra Key : "+  key + ", Value : " + value);

        // Non-empty strings are parsed by NxUtils.parseToMultiCollection before storing; empty
        // strings and non-string values are stored as given.
        if(value instanceof String) {
            String strValue = (String) value;

            if(!strValue.isEmpty()) {
                value = NxUtils.parseToMultiCollection(strValue);
            }
        }

        NxUserManager userManager = NxUserManager.getInstance();
        boolean isSuccess = userManager.setUserExtraInfo(key, value);

        // A false result is only logged; the caller gets no signal.
        if(!isSuccess) {
            NxLogcat.e("Can't set Extra User Info. Because UserInfo is empty.");
        }
    }
    
    public void enqueueLog(NxLog log) {
        enqueueCoreLog(log);
    }

    /**
     * Records the log's type and summary type in the database first, then returns whether the log
     * itself should go on to be built and stored.
     */
    public boolean checkAndInsertSummaryType(NxLog log) {
        String type = log.getTypeName();
        int summaryType = log.getSummaryType();

        //DB 저장이 안되는 케이스
        if(!insertDatabaseSummaryInfo(type, summaryType)) {
            return false;
        }

        // summary type 1 is not enqueued as a log
        if(summaryType == 1) {
            return false;
        }

        return true;
    }

    public void enqueueSystemInfoLog(NxSystemSnapshotLog _systemSnapshotLog) {
        NxContextManager contextManager = NxContextManager.getInstance();        
        _systemSnapshotLog.createSystemSnapshotBody(contextManager.getContext());
        enqueueCoreLog(_systemSnapshotLog);        
    }

    public void startPeriodicInfoUser(NxInfoUserLog _infoUserLog) {
        String key = _infoUserLog.getInfoUserKey();
        Object value = _infoUserLog.getInfoUserValue();

        if(value instanceof String) {
            String strValue = (String) value;

            if(!strValue.isEmpty()) {
                value = NxUtils.parseToMultiCollection(strValue);
                NxLogcat.i("assign Value Key : " + key + ", Value : " + value);
            }
        }

        NxInfoUser infoUser = NxInfoUser.getInstance();

        //변경 가능한 상태
        if(infoUser.isScheduledInfoUserFlag()) {
            // With the flag set, the key goes into the existing data map, replacing any value
            // under the same key.
            infoUser.putInfoUserData(key, value);
        } else { // 변경 불가능한 상태
            // Otherwise a fresh map holding only this entry replaces any earlier data, and the
            // info-user task is started with a first start time of 0 if the scheduler exists.
            Map<String, Object> userDataMap = new ConcurrentHashMap<String, Object>();
            userDataMap.put(key, value);

            infoUser.setPeriodicInfoUserData(userDataMap); //periodicInfoUserData 생성, 초기화
            infoUser.setScheduledInfoUserFlag(true);//변경 가능한 상태로 스케쥴링 설정

            if(scheduler != null) {
                long firstStartTime = 0;
                scheduler.startInfoUser(firstStartTime);
            }
        }
    }
    
    /**
     * Discards enqueueCoreLog's result, so the caller cannot tell whether the log was stored.
     */
    public void enqueueInnerLog(NxLog log) {        
        boolean runable = NxStateManager.getInstance().isValidModule();

        if(!runable) {
            return;
        }

        enqueueCoreLog(log);
    }
    
    /**
     * Synchronized so concurrent callers run this sequence one at a time; each check below returns
     * false and stores nothing.
     */
    public synchronized boolean enqueueCoreLog(NxLog log) {
        boolean runable = NxStateManager.getInstance().isValidModule();

        if(!runable) {
            return false;
        }

        try {
            if(scheduler == null) {
                NxLogcat.e("EnqueueCoreLog(), Scheduler is Null!");
                return false;
            }

            if(database == null) {
                NxLogcat.e("EnqueueCoreLog(), Database is Null!");
                return false;
            }

            // Called on every attempt that passes the null checks, even when the log is rejected
            // afterwards.
            scheduler.executeLogSenderInOverCounter();
            // For summary type 1 this returns false after the summary row is saved, so the log is
            // counted but not stored, and the error message below is logged too.
            boolean summaryResult = checkAndInsertSummaryType(log);

            if(!summaryResult) {
                NxLogcat.e("Summary Type save fail!");
                return false;
            }

            boolean result = log.createLog(NxLogInfo.getInstance());

            if(!result) {
                NxLogcat.e("log creation Fail! type : " + log.toString());
                return false;
            }

            long passingTime = log.getPassingTime();

            NxLogcat.i("Log Type : " + log.getTypeName() + ", log Passing time : " + passingTime);

            // The row holds the serialized log together with the current log key from logInfo, the
            // passing time, the type name and the nxlog flag.
            database.insertLog(log.getLogToString(),
                                logInfo.getCurrentLogKey(),
                                passingTime,
                                log.getTypeName(),
                                log.isNxlogType());
        } catch(NxDatabaseException e) {            
            // A database failure writes a crash record and cancels all schedulers with state -1,
            // which stopScheduler accepts because it only rejects values above 3.
            NxExceptionManager.getInstance().writeException(e);
            stopScheduler(-1);
            NxLogcat.i("Exception in EnqueueCoreLog, exception : "+ e.toString());
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns false without touching the database when the module is invalid or initialize has not
     * run; on a database error the scheduler is stopped before the exception is written.
     */
    public boolean insertDatabaseSummaryInfo(String _type, int _action) {
        boolean runable =  NxStateManager.getInstance().isValidModule();

        if(!runable) {
            return false;
        }

        if(database == null) {
            NxLogcat.e("insertDatabaseSummaryInfo(), Database is Null!");
            return false;
        }

        try {
            database.insertSummaryInfo(_type, _action);
        } catch(NxDatabaseException e) {
            stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
            return false;
        }

        return true;
    }            
    
    public void restartLogSender(NxRequestLog requestLog) {
        if(scheduler == null) {
            return;
        }

        // The sender is cancelled before the request data is read, so a null data map leaves it
        // cancelled with nothing rescheduled.
        scheduler.cancelLogSender();

        Map<String, Object> requestData = requestLog.getRequestData();

        if(requestData == null) {
            return;
        }

        // The cast goes through Long, so the map must hold a Long and a TimeUnit under these keys;
        // other types throw ClassCastException and a missing period throws NullPointerException.
        long period = (long)requestData.get("external_period");
        TimeUnit timeunit = (TimeUnit)requestData.get("external_timeunit");
        long currentPeriod = scheduler.changePeriodToMillisTimeUnit(period, timeunit);

        TimeUnit millisTimeUnit = TimeUnit.MILLISECONDS;
        // The converted millisecond period is stored in the scheduler and passed as both timing
        // arguments of scheduleLogSender.
        scheduler.setPeriod(currentPeriod, millisTimeUnit, 1);
        scheduler.scheduleLogSender(currentPeriod, currentPeriod, millisTimeUnit);

        NxLogcat.i("restartLogSender(), LogSender scheduling, TimeUnit : " + millisTimeUnit + ", Period : " + currentPeriod);
    }

    public void startScheduler(NxRequestLog _requestLog) {
        if(scheduler == null) {
            return;
        }

        NxStateManager stateManager = NxStateManager.getInstance();
        // State 4 is set before the schedulers start; stopScheduler will not accept this value.
        stateManager.setCurrentState(4);
        long startTime = _requestLog.getCreateUpTime();

        boolean isStartScheduler = _requestLog.isFirstStartScheduler();
        scheduler.startAllScheduler(isStartScheduler, startTime);

        NxLogcat.i("Start Scheduler Firstly.");
    }
    
    public void stopScheduler(int _state) {
    	// Only values up to 3 are accepted, including the -1 used on database errors; larger
    	// values leave both the state and the schedulers untouched.
    	if(_state > 3) {
    		NxLogcat.e("State setting error. you must set stop and shutdown state.");
    		return;
    	}
    	
        NxStateManager.getInstance().setCurrentState(_state);

        if(scheduler != null) {
            scheduler.cancelAll();
        }
    }

    public NxScheduler getScheduler() {
        return scheduler;
    }
}
