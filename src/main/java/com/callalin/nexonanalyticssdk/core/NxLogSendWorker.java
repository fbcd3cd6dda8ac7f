package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.List;

/**
 * Sends stored logs in batches of up to sendLimitCount, oldest key first, until the store is
 * empty, a send fails, or the current key is exhausted.
 */
class NxLogSendWorker implements Runnable {
    
    //domain prefix
    public static String logSendURLFormat = "%s://%s/client.all";
    /**
     * Static, so setDomain changes the target for every worker and for summary logs.
     */
    public static String logSendHostUri = "collector.example";
    public static String logProtocol = "https";
    
    public static int priorityLevel;
    public static int PRIORITY_LOW_LEVEL = 1;
    public static int PRIORITY_MIDDLE_LEVEL =2;
    public static int PRIORITY_HIGH_LEVEL = 3;
    
    public static int retryDelayTime = 500;   

    private int sendLimitCount = 100;
    private long curLogKey = 0;
    
    /**
     * A domain set at a lower level than an earlier one is refused; equal or higher levels win.
     * The level is taken even if the protocol then proves invalid.
     */
    public static boolean setDomain(String domain, int level) {
    	if(NxUtils.isNullOrEmpty(domain))
    		return false;
    	    	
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
    
    /**
     * Only "http" and "https" are accepted; anything else leaves logProtocol unchanged.
     */
    public static boolean setProtocol(String protocol) {
    	if(NxUtils.isNullOrEmpty(protocol))
    		return false;
    	
    	if(protocol.equals("http") || protocol.equals("https"))
    		logProtocol = protocol;
    	else
    		return false;
    	
    	return true;
    }
    
    /**
     * Zero or negative counts are ignored, keeping the previous limit, 100 by default.
     */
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
        try {
            //A.initialize
            NxLogInfo nxloginfo = NxLogInfo.getInstance();
            NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
            NxNetwork network = NxNetwork.getInstance();
            NxTESTInfos TIMInfo = NxTESTInfos.getInstance();
            long currentLogKey = 0;
            
            // The key being written now; older keys that load no rows are deleted, this one is
            // kept.
            curLogKey = nxloginfo.getCurrentLogKey();
            while(true) {               
            	// keyTime = "0" means current oldest.
            	if(currentLogKey == 0) {
            		currentLogKey = database.getOldestLogKey();
            	}
            	            	
            	///////////////////////////
                //1.Check Log Sender Exception Flow
                //  - Log Storage max CHECK! and Delete Overs!
            	int logCount = (int)database.getLogCount();
            	int storageLimitCount = (int)database.getStorageLimitCount();
                if(logCount == 0) {
                    break;
                }else if(logCount >= storageLimitCount) {                 
                    List<NxDatabaseLogData> matchedKeyTimes = database.getLogToDelete(logCount-storageLimitCount);
                    database.insertBulkSummaryInfo(matchedKeyTimes, 4);
                    
                    long deletedLogCount = 0;
                    if(matchedKeyTimes != null) {
                    	deletedLogCount = database.deleteLog(matchedKeyTimes);
                    }
                    NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until "+storageLimitCount);
                    TIMInfo.addDeletedLogCount(deletedLogCount);
                    logCount= storageLimitCount;
                }
                TIMInfo.setRemainLogConunt(logCount);                                
                              
                ///////////////////////////                
                //2.Loading LogData From DB and Make BulkLog
                //  - if LoadedLogCount=0, loading column from oldestKey, TAILREACHED! Finish Flow!
                int loadedLogCount = (int)database.loadNxLogInfo(currentLogKey, sendLimitCount);
                TIMInfo.setSendTryLogCount(loadedLogCount);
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
                
                // On failure the worker waits retryDelayTime ms and stops; the logs stay stored
                // for the next scheduled run.
                if(!network.postNxLog(bulkLog, logServerAddress)) {
                	if(!TIMInfo.isFirstSendCompletedFlag())
                		TIMInfo.setFirstSendCompletedFlag(true);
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
                logCount = (int)database.getLogCount();
                
                //4-4-1. Total Monitoring Count Tool.               
                TIMInfo.addSendCompletedLogCount(deletedCount);
                TIMInfo.setRemainLogConunt(logCount);
                if(!TIMInfo.isFirstSendCompletedFlag()) 
                	TIMInfo.setFirstSendCompletedFlag(true);
            
            }
        }catch(NxDatabaseException e) {
        	NxLogcat.e("EXCEPTION : "+e.toString());
            // Database Exception! 더이상 아무것도 못한다. 종료 시그널 보내고, 예외처리 로그라도 남기자!
            NxLogManager.getInstance().stop();
        	NxExceptionManager manager = new NxExceptionManager();
        	manager.writeException(e);
        }catch(Exception e) {
        	NxLogcat.e("NxLogSendWorker.run(), Error : "+e.toString());
        }        
    }    
}
