/*
 * Sends one POST to an offerwall endpoint chosen by requestType (24 for appointed campaigns, 23
 * for in-house promotions) and passes the raw reply to core.handler. The constructor picks the URL
 * and shows the loading view. If sdkConfig is already initialized, run() sends at once. Otherwise
 * it waits for the advertising-ID lookup and may fall back to a 3000 ms timer. The ready flag,
 * locked on this thread object, lets just the first of those two paths call sendRequest().
 */
package com.igaworks.adpopcorn.cores;

import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.core.DeviceIDGetTask;
import com.igaworks.core.DeviceIDManger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

class PromotionRequestThread extends Thread{
	protected String url = "";
	protected String query = "";
	protected String tag = "";
	protected int requestType = 0;
	protected String response = "";
	protected Message message;
	final AdPopcornCore core;
	boolean ready=true;
	int retryCount=0;
	public PromotionRequestThread(AdPopcornCore core, int requestType, String param){
		this.core = core;
		this.requestType = requestType;

		if(requestType == 24){

			core.showLoading();

			// Only type 24 keeps param, which later feeds buildCampaignParams. Type 23 ignores
			// param, and any other type leaves url empty.
			query = param;
			url = AdPopcornBase.useStagingServer?"http://staging.offerwall.example/ap/v3/sdk/media/mediaservice.svc/AppointedCampaignBEQ":"http://api.offerwall.example/ap/v3/sdk/media/mediaservice.svc/AppointedCampaignBEQ";
		}else if(requestType == 23){
			core.showLoading();
			url = AdPopcornBase.useStagingServer?"http://staging.offerwall.example/ap/v3/sdk/media/mediaservice.svc/InhousePromotingOffersBEQ?q=":"http://api.offerwall.example/ap/v3/sdk/media/mediaservice.svc/InhousePromotingOffersBEQ?q=";
		}

		retryCount=0;
		ready=true;
	}
	@Override
	public void run() {
		
		if(core.sdkConfig.isInitialized()){
			AdPopcornLog.log(core.context,"IGAW_ADPOPCORN","HttpThreadVer2: AdPOPcornParameter already initialized",Log.DEBUG);
			// Refreshes the signature from the stored ad ID before sending.
			core.sdkConfig.updateSignature(core.context, core.sdkConfig.getAdId());
			sendRequest();
		}else{
			AdPopcornLog.log(core.context,"IGAW_ADPOPCORN","HttpThreadVer2: AdPOPcornParameter creating...",Log.DEBUG);
			// A null return leads to a 3000 ms timer that sends instead. A non-null return leaves
			// the callback as the only sender.
			if(DeviceIDManger.getInstance(core.context).getAndroidADID(core.context,new DeviceIDGetTask() {
				@Override
					public void get(boolean result) {
						// Tests and clears ready under the lock, so this does nothing if the timer
						// has already sent.
						synchronized(PromotionRequestThread.this){ if(!ready) return; ready=false; }
						sendRequest();
					}
			})==null)
			{
				try{
					Timer timer = new Timer();

					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							synchronized(PromotionRequestThread.this){ if(!ready) return; ready=false; }
							sendRequest();
						}
					}, 3000);
				}catch(Exception e){

				}
			}
		}
		
	}
	
	final void sendRequest(){
		HttpURLConnection connection = null;
		
		InputStream inputStream = null;
		
		try{
			URL url_ = new URL(AdPopcornBase.resolveUrl(url));
			connection = (HttpURLConnection)url_.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Connect and read each time out after 3000 ms, which ends in the catch block below.
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			
			String q = "";
			
			if(requestType == 24){
				q = core.sdkConfig.buildCampaignParams(core.context,query);
				AdPopcornLog.log(core.context, "IGAW_ADPOPCORN", "requestType : "+requestType+", q : "+q, Log.DEBUG);

			}else if(requestType == 23){
				q = core.sdkConfig.encodeQuery(core.context);
				AdPopcornLog.log(core.context,"IGAW_ADPOPCORN","requestType : "+requestType+", q : "+q,Log.DEBUG);
			}
			
			OutputStream os = connection.getOutputStream();
			BufferedWriter writeBuffer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writeBuffer.write(q);
			writeBuffer.flush();
			writeBuffer.close();
			os.close();
			
			// Redirects are followed by core. A null stream leaves response as the empty string.
			inputStream = core.getInputStreamFollowingRedirects(connection);
	
			if(inputStream!=null){
				StringBuilder builder = new StringBuilder();
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
				
				String line = null;
				
				// readLine drops line breaks, so "a\nb" arrives as "ab".
				while((line = bReader.readLine())!=null){
					builder.append(line);
				}
				 
				response = builder.toString();
				AdPopcornLog.log(core.context, "IGAW_QA", "httpResponseString: "+response, Log.DEBUG);
			}
			
			// what carries the request type so the handler can tell the two kinds apart.
			message = new Message();
			message.what = requestType;
			message.obj = response;
			core.handler.sendMessage(message);
			
		}catch(Exception e){
			e.printStackTrace();
			
			// A failed request still produces a message, with whatever response held at that
			// point.
			message = new Message();
			message.what = requestType;
			message.obj = response;
			core.handler.sendMessage(message);
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Build.VERSION.SDK is a string. Below API 8, keep-alive is turned off process-wide.
			if(Integer.parseInt(Build.VERSION.SDK)<8){
	            System.setProperty("http.keepAlive", "false");
	        }			
			if(connection!=null) connection.disconnect();
		}
		
	}
}
