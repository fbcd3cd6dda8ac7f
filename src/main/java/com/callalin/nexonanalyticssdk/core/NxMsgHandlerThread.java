package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs a Looper so all requests are handled one at a time on this thread, in the order they
 * arrive.
 */
class NxMsgHandlerThread extends Thread {
    
    public static final int REQUEST_INITIALIZE = 1;
    public static final int REQUEST_STAGE_LOG = 2;
    public static final int REQUEST_ERROR_LOG = 3;
    public static final int REQUEST_LOG = 4;    
    public static final int REQUEST_SYSTEM_LOG = 5;
    public static final int REQUEST_SET_PERIOD = 6;
    
    public static final int REQUEST_INITIALIZE_TEST = 7;

    //Just Message Handler Thread   
    private Handler msgHandler;
    /**
     * startAndWait()로 동작을 안전성 있게 개선
     * msgHandler를 안전하게 shared data로 동기화 되도록 보호하여야 함!
     */   
    private Lock handlerLock = new ReentrantLock();
    private Condition condition = handlerLock.newCondition();    
    
    private NxLogManager logManager;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////    
    NxMsgHandlerThread(){
        logManager = NxLogManager.getInstance();
    }
    
    /**
     * May return null until run() has created the handler; startAndWait guarantees it is set.
     */
    Handler getNxMsgHandler() {
        return msgHandler;
    }       

    /**
     * msgHandler의 안전한 생성 시 대기 상태의 스레드를 깨우기 위해 자체적으로 wait/signal 하게 개선
     * 클래스 사용 시 handler가 생성된 것을 보장하고, handler가 필요한 로직에서는 이 메서드를 호출하여 사용하면 됨
     * 불필요한 동기화/wait로 인한 부하가 있을 수 있으므로, 이 메서드보다 getNxMsgHandler를 사용하는 것을 권장함.
     */
    void startAndWait() {
    	// The thread is started before locking, and the null check is made under the lock, so a
    	// signal sent before await is not missed.
    	this.start();
		handlerLock.lock();
    	try{
    		// A single await with no loop; a spurious wakeup or interrupt can return with
    		// msgHandler still null.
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
    	Looper.prepare();
    	
        // Every message except REQUEST_INITIALIZE expects msg.obj to be a Map; other object types
        // fail the cast.
        msgHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Map<String, Object> requestBody = (Map<String, Object>)(msg.obj);

                switch(msg.what) {
                    case REQUEST_INITIALIZE:
                        logManager.initialize();
                        break;
                        
                    case REQUEST_STAGE_LOG:
                        logManager.enqueueStageLog(requestBody);
                        break;

                    case REQUEST_ERROR_LOG:
                    	logManager.enqueueErrorLog(requestBody);
                        break;

                    case REQUEST_LOG:
                    	logManager.enqueueLog(requestBody);
                        break;

                    case REQUEST_SYSTEM_LOG:
                    	logManager.enqueueSystemInfoLog(requestBody);
                    	break;
                        
                    case REQUEST_SET_PERIOD:
                    	logManager.restartLogSender(requestBody);
                    	break;
                      
                    case REQUEST_INITIALIZE_TEST:
                        logManager.initialize_TEST(requestBody);
                        break;

                    default:
                        break;
                }
            }
        };

        
        // The signal is sent after the handler is assigned, under the same lock the waiter holds
        // while checking it.
        handlerLock.lock();
    	try { 
    		condition.signalAll();
    	} finally {
    		handlerLock.unlock();
    	}
        // Blocks for the life of the thread, handling messages.
        Looper.loop();
    }
}
