/*
 * Builds the periodic SDK summary record from the counts kept in the database and stores it
 * through NxLogManager. The database holds a begin time for the current summary window;
 * initalizeSummaryBeginTime seeds it once. Each run reads the counts, closes the window at the
 * current time and moves the begin time up to that time. Any database failure stops NxLogManager
 * and saves the exception.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.Map;

class NxLogSummaryWorker implements Runnable{   
    
    /**
     * Returns true when a begin time already exists or was just written. When logInfo has no
     * current time yet (0), it writes nothing and returns false, so a later call can still seed
     * it.
     */
    public static boolean initalizeSummaryBeginTime() {        
    	NxLogInfo nxLogInfo = NxLogInfo.getInstance();
    	NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
    	try {
        	//Create First SummaryBeginTime if summaryBeginTime is null
        	//nxLogInfo initializeCompleted, 타임싱크체크를 위한 ...
        	//만일 NxDatabase에서 이전 기록을 가져온 경우, 이 부분에서 Skip될 것이다.
        	if(database.getSummaryBeginTime() == 0){
        		long currentTime = nxLogInfo.getCurrentTime();
        		if(currentTime == 0) 
        			return false;
        		
        		database.insertSummaryBeginTime(currentTime);
        	}
        	return true;
    	}catch(NxDatabaseException e) {
        	NxLogManager.getInstance().stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return false;
        }
    }
    
    public Map<String, Object> createSummaryLogBody() {
    	NxLogInfo nxLogInfo = NxLogInfo.getInstance();
    	NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
    	String beginDatetime, endDatetime;
    	long summaryBeginTime, currentTime;
    	
    	//make summary Log
    	Map<String, Object> logBody = null;
    	try {
    		logBody = database.popSummaryInfo();
    	}catch(NxDatabaseException e) {
        	NxLogManager.getInstance().stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return null;
        }
    	
    	// With no counts, no record is built and the begin time stays where it was, so the next
    	// window still starts at the old begin time.
    	if(logBody == null || logBody.isEmpty()) {
    		return null;
    	}
    	
    	//한시간 작업 후, 갑자기 nexon시간이 하루 후로 변경 되었으면 최대 한시간간의 데이터 뭉치가 반환될 수 있다.
    	try {
    		summaryBeginTime = database.getSummaryBeginTime();               
    	}catch(NxDatabaseException e) {
        	NxLogManager.getInstance().stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return null;
        }
    	//현재 호출 시점의 현재시간.
    	currentTime = nxLogInfo.getCurrentTime();    	
    	
    	// Both ends use the same time-sync flag. A window from 10:00 to 11:00 gives begin 10:00
    	// and end 11:00, and 11:00 then becomes the next begin time, so consecutive windows meet
    	// without a gap.
    	beginDatetime = NxUtils.convertToTimeString(summaryBeginTime, nxLogInfo.isTimeSync());
    	endDatetime = NxUtils.convertToTimeString(currentTime, nxLogInfo.isTimeSync());

    	//다음 갭을 가져온다.
        try {
			database.updateSummaryBeginTime(currentTime);
		}catch(NxDatabaseException e) {
        	NxLogManager.getInstance().stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        	return null;
        }
    	
    	logBody.put("begin_datetime", beginDatetime);
    	logBody.put("end_datetime", endDatetime);
    	// The send host and protocol are read from NxLogSendWorker's statics each time a body is
    	// built, so they reflect any setDomain change.
    	logBody.put("log_server_address", NxLogSendWorker.logSendHostUri);
    	logBody.put("log_server_protocol", NxLogSendWorker.logProtocol);
    	
    	return logBody;
    }
    
    @Override
    public void run() {    	
        NxLogManager logManager = NxLogManager.getInstance();
        Map<String, Object> dataMap = createSummaryLogBody();        
        NxLogcat.d("Summary Body : "+dataMap);
        
        if(dataMap == null)
        	return;
        
        // Stored like any core record, so it is dropped if the manager has stopped, including a
        // stop caused inside createSummaryLogBody itself.
        logManager.enqueueCoreLog(SystemClock.elapsedRealtime(), "NXLog_SdkSummary", dataMap, false);       
    }
}
