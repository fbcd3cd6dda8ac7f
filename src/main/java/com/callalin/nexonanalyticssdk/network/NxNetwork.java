/*
 * Sends HTTP requests through a single-thread executor and turns the responses into a body string
 * or a success flag. The enum provides one shared instance. initialize() must run first, because
 * every method submits to the executor it creates. With one thread, requests run one after another
 * in submission order. getInfo and postNxLog block their caller until the response arrives, while
 * postNxLogToAsync returns at once.
 */
package com.callalin.nexonanalyticssdk.network;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum NxNetwork {
    INSTANCE;
    
    private ExecutorService executorService;    

    public static final int TIME_OUT = 30000;
    
    public static NxNetwork getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        // One thread, so at most one request is in flight at a time.
        executorService = Executors.newFixedThreadPool( 1 );
    }

    public String getInfo(String url, String keyId, String secretKey) {    	
        // default headerName, headerValue -> null, null
        return getInfo(url, keyId, secretKey, null, null);
    }

    /**
     * Returns the body only for status 200. Any other status, or any exception including a
     * timeout, is logged and gives null.
     */
    public String getInfo(String url, String keyId, String secretKey, String headerName, String headerValue) {
        String result = null;
        
        try{
        	NxRequest request = new NxRequest.Builder()
                    .connectionTimeout(TIME_OUT)
                    .readTimeout(TIME_OUT)
                    .url(url)
                    .apiKey(keyId, secretKey)
                    .extraHeader(headerName, headerValue)
                    .build();
            
            // get() blocks the caller until the request finishes on the executor's thread.
            NxResponse response = executorService.submit(request).get();

            int statusCode = response.getStatusCode();            
            if ( statusCode == 200 ) {
                // Success.
            	result = response.getBody();
                NxLogcat.d(String.format("GetInfo(), URL:%s Info data received Successfully! >> %s", url, result));
            }else {
                // Fail.                
            	String errorMessage = response.getBody();                
                NxLogcat.e(String.format("GetInfo(), URL:%s Failed to receive Info, StatusCode:%d, Error:%s", url, statusCode, errorMessage));
            }
        }catch (Exception e) {
        	NxLogcat.e(String.format("GetInfo(), URL:%s, Failure! %s, timeOut : %d",url, e.getMessage(), TIME_OUT));
        }   
        return result;
    }

    /**
     * Returns true only for status 200; NxLogSendWorker keeps its batch stored on false.
     */
    public boolean postNxLog(String body, String logServerAddress) {
       
        NxLogcat.i("Log send data : "+body);
        NxRequest request;
        try{
        	try {
	            request = new NxRequest.Builder()
	            		.url(logServerAddress)
	                    .connectionTimeout(TIME_OUT)
	                    .post(body)
	                    .build();
        	}catch(MalformedURLException e) {
        		NxLogcat.e("NxNetwork.postNxLog(), MalformedURL Exception : "+e.getMessage());
        		//MalformedURLException는 네트워크 예외가 아닌 URL 자체의 오류이므로 전송 거푸집에서 배출해주어야 한다. 
        		request = null;
        	}
        	
        	
            // A malformed address leaves request null, and submitting null throws
            // NullPointerException. The handler below turns that into false, so the sender treats
            // it as a failed post.
            NxResponse response = executorService.submit(request).get();

            int statusCode = response.getStatusCode();

            if ( statusCode == 200 ) {
                NxLogcat.d("NxLog was sent Successfully!");
                return true;
            }else{ // Send Failed                
                NxLogcat.d("Failed to send Log, StatusCode : " +statusCode +"Error : "+ response.getBody());
            }
        }catch (NullPointerException e) {
            //NullPointException은 Send Fail로 강제! (재 전송을 위해서)
        	NxLogcat.e("NxNetwork.postNxLog(), NullPointException : "+e.getMessage());
        	return false;
        }catch(Exception e) {
        	NxLogcat.e("NxNetwork.postNxLog(), Exception : "+e.getMessage());
        }
        return false;
    }

    /**
     * Posts without waiting for the answer; a failed post is only logged.
     */
    public void postNxLogToAsync(String body, String logServerAddress) {
        // The returned Future is dropped, so the response status is not checked here. Only a
        // malformed address is logged.
        try {
            executorService.submit(new NxRequest.Builder()
                    .url(logServerAddress)
                    .connectionTimeout(TIME_OUT)
                    .post(body)
                    .build());
        } catch (MalformedURLException e) {
            NxLogcat.e("NxNetwork.postNxLogToAsync(), MalformedURL Exception : " + e.getMessage());
        }
    }
}
