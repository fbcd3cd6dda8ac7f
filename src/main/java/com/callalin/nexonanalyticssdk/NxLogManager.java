/*
 * Turns incoming log requests into stored log records through one shared instance. initialize()
 * wires up the database, device and log info and a freshly restarted scheduler, then stores an
 * initialize record and any saved crash dumps. The enqueue methods pull control fields out of the
 * request map, count the request in the summary table, and pass what remains to enqueueCoreLog,
 * which builds the header and body, stamps an uptime offset and inserts the row. A database
 * failure calls stop(), which sets the shared static state to STATE_STOP and cancels the
 * scheduler; after that, enqueueCoreLog refuses every record. initialize() must run before the
 * enqueue methods, because they use the database, logInfo and scheduler fields it sets.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class NxLogManager {
    
    /**
     * Static, so it is shared by every caller. stop() sets it to STATE_STOP, and enqueueCoreLog
     * reads it before every insert.
     */
    protected static int currentState;    
    
    public static final int STATE_STOP = 0;
    public static final int STATE_PROCESSING_INITIALIZE = 1;
    public static final int STATE_INITIALIZED = 2;
    public static final int STATE_COMPLETED_TIMESYNC =3;
    
    private NxDatabase database;
    private NxLogInfo logInfo;
    private NxScheduler scheduler;
    
    //Initialize On Demand Holder pattern
    private static class Singleton {
        /**
         * Created on the first getInstance() call. Class loading makes that creation happen once,
         * even across threads.
         */
        private final static NxLogManager INSTANCE = new NxLogManager();
    }
    
    public static NxLogManager getInstance() {
        return Singleton.INSTANCE;
    }
    
    private NxLogManager() {        
    }
    
    //Method For Unit Test
    void initialize_TEST(Map<String, Object> requestBody) {
    	// configInfo is removed from the caller's map before anything else, so the map no longer
    	// carries it afterwards. The nxlog database is deleted so initialize() starts from an
    	// empty store. The scheduler gets the test config only after initialize() has created it.
    	Context context = NxContextManager.getInstance().getContext();
    	    	
    	//For Test Config
    	//-1. Get Config Info
    	Map<String, Object> configInfo = (Map<String, Object>) requestBody.remove("configInfo"); 
    	
    	//0.delete database
    	context.deleteDatabase("nxlog");
    	    	
    	//1.NxLogManager Initialize
    	initialize();
    	
    	//For Test Config
    	//2.Schedular
    	scheduler.setUpConfigInfo_TEST(configInfo);    	
    }
    
    //Method For Release
    void initialize() {
    	Context context = NxContextManager.getInstance().getContext();
    	    	    	    	
    	database = NxDatabase.getInstance(context);
    	
    	//0.Load System Information
        NxSystemInfo.getInstance().initialize(context);
        
    	//1.NxLogInfo Load
    	//- ADID, SystemInfo    	    	
    	logInfo = NxLogInfo.getInstance();
    	logInfo.loadADID(context);
    	logInfo.loadSystemInfo();
    	
    	//2.Scheduler
    	//기존 스케줄을 모두 취소한 뒤 다시 시작
    	scheduler = new NxScheduler();
    	scheduler.cancelAll();
    	scheduler.startAll();

    	//3. CoreMsg 'Initialize' 로그 생성 및 삽입
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	// The module version is a fixed string, and the other fields come from the device and
    	// logInfo. logServer is added only when one is set.
    	dataMap.put("moduleVersion", "2.2.4.2");
    	dataMap.put("app_name", NxSystemInfo.getApplicationName(context));
    	dataMap.put("app_version", NxSystemInfo.getAppVersionName(context));
    	dataMap.put("os_name", "Android " + Build.VERSION.RELEASE);
    	dataMap.put("toyVersion", NxLogInfo.getInstance().getToyVersion());
    	
    	if(NxLogInfo.getInstance().getLogServer()!=null)
    		dataMap.put("logServer", NxLogInfo.getInstance().getLogServer());
    	
    	// This is uptime, not wall time: enqueueCoreLog subtracts logInfo's init uptime from it,
    	// so both must come from elapsedRealtime.
    	long createUptime = SystemClock.elapsedRealtime();
    	boolean result = enqueueCoreLog(createUptime, "initialize", dataMap, false);
    	NxLogcat.d("enqueue success : "+result);
    	// enqueueCoreLog returns false only when the manager is stopped or has just stopped itself
    	// on a database error. In that case the crash-dump record and the display info are
    	// skipped.
    	if(!result) {
    		return;
    	}
    	
    	//4. 오류로그가 있으면, 전송
    	this.enqueueExceptionLog();
    	
    	//5. 디스플레이 메타 정보 설정
    	NxUserEventWorker.loadDisplayMetaInfo(null, context.getApplicationContext(), null);

    	NxLogcat.i("Initialize Completed!");
    }
    
    /**
     * Sends all saved crash dumps as one NXLog_Exception record. A null list stores nothing.
     */
    void enqueueExceptionLog() {
    	NxExceptionManager manager = new NxExceptionManager();
    	List<Map<String, Object>> dumps = manager.readException();
    	if(dumps == null) {
    		return;
    	}
    	
    	Map<String, Object> dataMap = new HashMap<String, Object>();
    	dataMap.put("crashdumps", dumps);
    	
    	this.enqueueCoreLog(SystemClock.elapsedRealtime(), "NXLog_Exception", dataMap, false);
    }
    
    /**
     * Expects boxed summary_type, createUpTime and stage values plus an optional comment. They are
     * removed, then stage and comment are put back next to prevStage and errorCode. The summary
     * row is written first, so a summary_type 1 request is counted even though it stops at the
     * buffering check.
     */
    void enqueueStageLog(Map<String, Object> requestBody) {
    	//0.TotalSummary N개 유지 처리
		int summary_type = (int)requestBody.remove("summary_type");
    	try {
    		database.insertSummaryInfo("stability", summary_type);
    	}catch(NxDatabaseException e) {
    		// A failed summary write stops the manager and saves the exception for
    		// enqueueExceptionLog to read back. This request is then dropped.
    		stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return;
        }
    	
    	//== 하드 버퍼링 체크!
    	if(summary_type == 1) {
    		return;
    	}
    	
    	long createUptime = (long)requestBody.remove("createUpTime");    	
    	int currentStage = (int)requestBody.remove("stage");
    	String comment = (String)requestBody.remove("comment");
    	
    	requestBody.put("stage", currentStage);
    	requestBody.put("prevStage", logInfo.getPrevStage());
    	// Stage records always carry errorCode -9999, while error records carry -9999 in prevStage
    	// instead.
    	requestBody.put("errorCode", -9999);
    	if(comment != null) {
    		requestBody.put("comment", comment);    		
    	}
    	
    	// Set only after prevStage has been read. Stages 3 then 5 give a record with stage 5 and
    	// prevStage 3, and a following error log reports stage 5.
    	logInfo.setPrevStage(currentStage);
    	
    	enqueueCoreLog(createUptime, "stability", requestBody, true);
    }
    
    void enqueueErrorLog(Map<String, Object> requestBody) {
    	//0.TotalSummary N개 유지 처리
		int summary_type = (int)requestBody.remove("summary_type");
    	try {
    		database.insertSummaryInfo("stability", summary_type);
    	}catch(NxDatabaseException e) {
    		stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return;
        }
    	
    	//== 하드 버퍼링 체크!
    	if(summary_type == 1) {
    		return;
    	}
    	
    	long createUptime = (long)requestBody.remove("createUpTime");
    	int errorCode = (int)requestBody.remove("errorCode");
		String comment = (String)requestBody.remove("comment");
		
		// An error is attached to the last stage stored by enqueueStageLog, not to a stage taken
		// from the request, and it leaves prevStage unchanged.
		requestBody.put("stage", logInfo.getPrevStage());
    	requestBody.put("prevStage", -9999);
		requestBody.put("errorCode", errorCode);
		if(comment != null) {
			requestBody.put("comment", comment);
		}
		
		enqueueCoreLog(createUptime, "stability", requestBody, true);
    }
    
    /**
     * The request's type is both the summary key and the record's message name.
     */
    void enqueueLog(Map<String, Object> requestBody) {    	
    	String type = (String)requestBody.remove("type");
    	
    	int summary_type = (int)requestBody.remove("summary_type");
    	try {
    		database.insertSummaryInfo(type, summary_type);
    	}catch(NxDatabaseException e) {
    		stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return;
        }
    	
    	//== 하드 버퍼링 체크!
    	if(summary_type == 1) {
    		return;
    	}
    	
    	long createUptime = (long)requestBody.remove("createUpTime");
    	
    	// Only Mobile_Funnel records get app and device fields merged in. Their funnelstagename is
    	// registered in the database before the record is stored, and if that fails the record is
    	// dropped and the manager stops.
    	if(type.equals("Mobile_Funnel")) {
    		NxSystemInfo systemInfo = NxSystemInfo.getInstance();
    		requestBody = systemInfo.fillAppInfo(requestBody);
    		requestBody = systemInfo.fillDeviceInfo(requestBody);
    		String funnelStageName = (String)requestBody.get("funnelstagename");
    		
    		try {
    			database.insertFunnelName(funnelStageName);    			
    		}catch(NxDatabaseException e) { 			
    			//funnelName 등록 실패
    			stop();
    	    	NxExceptionManager manager = new NxExceptionManager();
    	    	manager.writeException(e);
    	    	return;
    		}
    	}
    	    	
    	enqueueCoreLog(createUptime, type, requestBody, true);
    }
    
    
    /**
     * Dynamic system info is refreshed with the current context before the body is filled.
     * createUpTime is removed only after fillSystemLogBody, so the map passed on as the body no
     * longer has it.
     */
    void enqueueSystemInfoLog(Map<String, Object> dataMap) {
    	NxLogCreator logCreator = new NxLogCreator(NxLogInfo.getInstance());
    	NxSystemInfo systemInfo = NxSystemInfo.getInstance();
    	systemInfo.setApplicationContext(NxContextManager.getInstance().getContext());
    	systemInfo.loadDynamicSystemInfo();
    	
    	logCreator.fillSystemLogBody(dataMap, systemInfo);
    	
    	long createUpTime = (long)dataMap.remove("createUpTime");
    	enqueueCoreLog(createUpTime, "NXLog_SystemSnapshotM", dataMap, false);    	
    }
    
    //for DB Insertion, Logs
    // - Initialize, Stage(Impression), Error
    boolean enqueueCoreLog(long createUptime, String msgName, Object msgBody, boolean addCount) {    	

    	if(currentState == STATE_STOP)
    		return false;
    	
    	// A new creator is built for each record, from the shared logInfo.
    	NxLogCreator logCreator = new NxLogCreator(logInfo);
    		
    	//1.create Header Log
    	logCreator.createHeaderLog();

    	//2.create Body Log
    	logCreator.addBodyLog(msgName, msgBody);

    	//3.createUptime, initUptime 차이를 이용하여 하이포인트 타임 구하기
    	long hipoTime = createUptime - logInfo.getInitUpTime();

    	//4.Build를 이용하여 insertCount++하고, insertCount가 임계치 도달시 LogSender 작동 트리거 실행!
    	try {
    		// Called before insertLog. A database failure in either call stops the manager and
    		// returns false, which initialize() uses to skip its remaining steps.
    		scheduler.executeLogSenderInOverCounter();
    		database.insertLog(logCreator.toString(), logInfo.getCurrentLogKey(), hipoTime, msgName, addCount);
    		return true;
    	}catch(NxDatabaseException e) {
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	stop();
        	NxLogcat.i("Exception in EnqueueCoreLog, exception : " + e.toString());
        	return false;
        }
    }
    
    void restartLogSender(Map<String, Object> arg) {
    	// external_period is used as both the first delay and the repeat period, in the unit given
    	// by external_timeunit. For example, 30 with SECONDS sends after 30 s and then every 30 s.
    	scheduler.cancelLogSender();
    	long initialDelay = (long)arg.get("external_period");
    	TimeUnit timeUnit = (TimeUnit)arg.get("external_timeunit");
    	scheduler.scheduleLogSender(initialDelay, initialDelay, timeUnit);
    }

    void stop() {    	
    	// The null check lets stop() run before initialize() has created a scheduler, for example
    	// when a summary write fails.
    	NxLogManager.currentState = STATE_STOP;
    	if(scheduler!=null)
    		scheduler.cancelAll();
    }
}
