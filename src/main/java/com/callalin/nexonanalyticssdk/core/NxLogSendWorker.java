/*
 * Drains stored logs to the collector in batches. Each run trims the store to its limit, loads up
 * to sendLimitCount rows starting at the oldest log key, and posts them as one bulk body; on
 * status 200 it deletes them and loops. The run ends when the store is empty, when the run's
 * current key has no rows to load, or when a post fails, leaving the rest for the next scheduled
 * run. Host, protocol, priority level and retry delay are static, so every instance and the
 * summary worker see the same values.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxDatabaseLogData;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NxLogSendWorker implements Runnable {
    
    //domain prefix
    public static String logSendURLFormat = "%s://%s/client.all";
    /**
     * Host part only. setDomain replaces it, and both getDomain and run() build the full address
     * from it on each call.
     */
    public static String logSendHostUri = "collector.example";
    public static String logProtocol = "https";
    
    /**
     * Starts at 0. setDomain accepts a domain only when its level is at least this value, and then
     * raises this value to that level.
     */
    public static int priorityLevel;
    public static int PRIORITY_LOW_LEVEL = 1;
    public static int PRIORITY_MIDDLE_LEVEL =2;
    public static int PRIORITY_HIGH_LEVEL = 3;
    
    /**
     * Milliseconds to sleep after a failed post before the run ends. It is static, so
     * setRetryDelayTime on any instance changes it for all of them.
     */
    public static int retryDelayTime = 500;   

    /**
     * The most rows loaded and posted in one batch; setSendLimitCount keeps it above 0.
     */
    private int sendLimitCount = 100;
    /**
     * The log key in use when the run starts. run() never deletes this key, even when it has no
     * rows.
     */
    private long curLogKey = 0;

    /** Uptime of the last run's start, 0 before the first. */
    public static long executeTickTime = 0;

    /**
     * More stored logs than this send at once, without waiting for the period.
     */
    private int sendCounter = 100;
    private boolean activeCounter;
    /**
     * 60000 with MILLISECONDS is one minute.
     */
    private long senderPeriod = 60000;
    private TimeUnit sendTimeType = TimeUnit.MILLISECONDS;

    /**
     * The full address logs are posted to.
     */
    public static String getDomain() {
        return String.format(logSendURLFormat, logProtocol, logSendHostUri);
    }

    public int getSendCounter() {
        return sendCounter;
    }

    public void setSendCounter(int sendCounter) {
        this.sendCounter = sendCounter;
    }

    public boolean isActiveCounter() {
        return activeCounter;
    }

    public void setActiveCounter(boolean activeCounter) {
        this.activeCounter = activeCounter;
    }

    public long getSenderPeriod() {
        return senderPeriod;
    }

    public void setSenderPeriod(long senderPeriod) {
        this.senderPeriod = senderPeriod;
    }

    public TimeUnit getSendTimeType() {
        return sendTimeType;
    }

    public void setSendTimeType(TimeUnit sendTimeType) {
        this.sendTimeType = sendTimeType;
    }
    
    public static boolean setDomain(String domain, int level) {
    	if(NxUtils.isNullOrEmpty(domain))
    		return false;
    	    	
    	// A domain with an equal level may overwrite the current one, and a lower level is
    	// refused. The level is raised before the protocol is checked, so a call refused for its
    	// protocol still blocks later lower-level calls.
    	if(priorityLevel > level) {
    		return false;
    	}else {
    		priorityLevel = level;
    	}
    	
    	if(domain.contains("://")) {
    		String[] field = domain.split("://");    		
    		String protocol = field[0];
    		domain = field[1];
    		
    		if(!setProtocol(protocol)) return false;
    	}
    	
    	NxLogSendWorker.logSendHostUri = domain;
    	return true;
    }
    
    public static boolean setProtocol(String protocol) {
    	if(NxUtils.isNullOrEmpty(protocol))
    		return false;
    	
    	// Only exact lower-case http or https is accepted. Anything else leaves logProtocol
    	// unchanged and returns false.
    	if(protocol.equals("http") || protocol.equals("https"))
    		logProtocol = protocol;
    	else
    		return false;
    	
    	return true;
    }
    
    public void setSendLimitCount(int count) {
    	if( count <=0 )
    		return;
    	
    	sendLimitCount = count;
    }
        
    public void setRetryDelayTime(Integer time) {
    	if(time != null)
    		NxLogSendWorker.retryDelayTime = time;
    }
    
    @Override
    public void run() {
        // Stamped before anything else, so a run that later fails still records when it started.
        NxLogSendWorker.executeTickTime = SystemClock.elapsedRealtime();
        try {
            //A.initialize
            NxLogInfo nxloginfo = NxLogInfo.getInstance();
            NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
            NxNetwork network = NxNetwork.getInstance();
            long currentLogKey = 0;
            
            // currentLogKey starts at 0, which makes the loop fetch the oldest key first.
            curLogKey = nxloginfo.getCurrentLogKey();
            while(true) {               
            	// keyTime = "0" means current oldest.
            	if(currentLogKey == 0) {
            		currentLogKey = database.getOldestLogKey();
            	}
            	            	
            	///////////////////////////
                //1.Check Log Sender Exception Flow
                //  - Log Storage max CHECK! and Delete Overs!
            	int logCount = database.getLogCount();
            	int storageLimitCount = database.getStorageLimitCount();
                if(logCount == 0) {
                    break;
                }else if(logCount >= storageLimitCount) {                 
                    // Asks for the overflow count: 1,200 stored with a limit of 1,000 requests 200
                    // rows, and exactly at the limit it requests 0. The chosen rows are counted in
                    // the summary under code 4 before they are deleted.
                    List<NxDatabaseLogData> matchedKeyTimes = database.getLogToDelete(logCount-storageLimitCount);
                    database.insertBulkSummaryInfo(matchedKeyTimes, 4);
                    
                    long deletedLogCount = 0;
                    if(matchedKeyTimes != null) {
                    	deletedLogCount = database.deleteLog(matchedKeyTimes);
                    }
                    NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until "+storageLimitCount);
                    logCount= storageLimitCount;
                }
                              
                ///////////////////////////                
                //2.Loading LogData From DB and Make BulkLog
                //  - if LoadedLogCount=0, loading column from oldestKey, TAILREACHED! Finish Flow!
                int loadedLogCount = database.loadNxLogInfo(currentLogKey, sendLimitCount);
                if(loadedLogCount == 0) {
                	// keyTime에 해당하는 레코드가 없을 경우, 현재 keyTime보다 큰 다음 keyTime 체크
                	if(currentLogKey != curLogKey) {
                		database.deleteLogKey(currentLogKey);
                		currentLogKey = 0;
                		continue;
                	}
                	break;
                }
                
                ///////////////////////////
                //3.Send Log to LogServer                
                //  - if Send Failed, Finish Log send Flow. Later, Scheduler will execute Worker automatically!                
                String bulkLog = database.getBulkLog();
                String logServerAddress = String.format(logSendURLFormat, logProtocol, logSendHostUri);
                NxLogcat.i("sending Address : "+logServerAddress);
                
                // A failed post ends this run after the retry delay. The batch stays stored, and
                // the loop does not retry within the same run.
                if(!network.postNxLog(bulkLog, logServerAddress)) {
                    //Log Send Failed...
                    try {
                        Thread.sleep(retryDelayTime);
                    }catch (InterruptedException e) {
                    	NxLogcat.e("Interrupt Exception : "+e.getMessage());
                    }
                    break;
                }                
                
                ///////////////////////////                
                //4.SUCCESS! Delete Logs
                // - make SummaryLog, insertSummaryInfo()
                // - Success Counter++
                // - Get Latest LogCount
                // - BulkLog Delete
                
                //4-1.make SummaryLog, insertBulkSummaryInfo()
            	database.insertBulkSummaryInfo(database.getBulkNxLogType(), 3);
                NxLogcat.d("Log send Ok! So Transmitted Logs Delete!");
                
                //4-2.Get Log Ids                
                //4-3.Get Deleted Log Count
                long deletedCount = database.deleteLog(database.getLogIds());
                logCount = database.getLogCount();
                
            
            }
        }catch(NxDatabaseException e) {
        	NxLogcat.e("EXCEPTION : "+e.toString());
            // Database Exception! 더이상 아무것도 못한다. 종료 시그널 보내고, 예외처리 로그라도 남기자!
            NxLogManager.getInstance().stopScheduler(-1);
        	NxExceptionManager.getInstance().writeException(e);
        }catch(Exception e) {
        	NxLogcat.e("NxLogSendWorker.run(), Error : "+e.toString());
        }        
    }    
}
