/*
 * Performs one GET on a worker thread and returns the body to NetRequestSender as a NetResponse
 * keyed by requestType. Redirects are handled by owner.openFollowingRedirects.
 * owner.onRequestFinished runs in finally, before the connection is closed. deliverResponse comes
 * after the try block, so it is reached after success, timeout or any other caught error. On
 * failure response stays the empty string, and timedOut separates timeouts from other errors.
 */
package com.igaworks.adpopcorn.cores.campaign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import android.util.Log;

import com.igaworks.adpopcorn.cores.common.AdPopcornLog;

import org.apache.http.conn.ConnectTimeoutException;

class HttpGetRequestThread extends Thread{
	private final String tag = "GetHttpRequestThread";
	private int requestType; 
	private String response = "";
	private String url = "";
	private String extraParams = "";
	// set only when the request timed out
	private boolean timedOut;
	final NetRequestSender owner;

	HttpGetRequestThread(NetRequestSender owner, int requestType, String url){
		super();	
		this.owner = owner;
		this.requestType = requestType;
		this.url = url;
		this.extraParams = "";
		timedOut = false;
	}
	/**
	 * Private, so it can only be called from within this class. extraParams reach the response
	 * only when they are non-empty.
	 */
	private HttpGetRequestThread(NetRequestSender owner, int requestType, String url, String extraParam){
		super();	
		this.owner = owner;
		this.requestType = requestType;
		this.url = url;
		this.extraParams = extraParam;
		timedOut = false;
	}

	@Override
	public void run() {
		super.run();

		HttpURLConnection connection = null;
		InputStream inputStream = null;

		try{
			AdPopcornLog.log(owner.context,tag,"requestType = "+requestType,Log.DEBUG);
			AdPopcornLog.log(owner.context,tag,"url = "+url,Log.DEBUG);
			URL url_ = new URL(url);
			connection = (HttpURLConnection)url_.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			// Connect and read each allow 3000 ms; going over either one is caught below as a
			// timeout.
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);

			inputStream = owner.openFollowingRedirects(connection);

			if(inputStream!=null){
				StringBuilder builder = new StringBuilder();
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
				
				String line = null;
				
				// Line breaks are dropped, so the body arrives as a single line.
				while((line = bReader.readLine())!=null){
					builder.append(line);
				}
				 
				response = builder.toString();
				AdPopcornLog.log(owner.context, "IGAW_QA", "httpResponseString: "+response, Log.DEBUG);
			}
		}catch(SocketTimeoutException e){
			timedOut = true;
		}catch(ConnectTimeoutException e){
			timedOut = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			owner.onRequestFinished();
			if(connection!=null) connection.disconnect();
		}

		NetResponse netResponse = new NetResponse();
		netResponse.setTimedOut(timedOut);
		netResponse.setResponse(response);
		if(extraParams != null && extraParams.length()>0) netResponse.setExtraParams(extraParams);

		owner.deliverResponse(requestType, netResponse);
	}
}
