/*
 * Fetches one page of the campaign list by POSTing the page index and keyword to the offers URL.
 * The reply, or null on failure, goes to a CampaignResultRunnable posted on the main looper. run()
 * sends at once for any page other than 1, or when parameters are already initialized. Otherwise
 * it waits for the advertising-ID lookup and, if that returns null, falls back to a 3000 ms timer.
 * The ready flag, locked on this object, lets only one of those paths send.
 */
package com.igaworks.adpopcorn.cores.campaign;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.SdkConfig;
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class CampaignListThread extends Thread {
	SdkConfig parameters;

	private final String threadName = "APGetCampaignListThread";
	/**
	 * Static, so every instance posts its results through the same main-thread handler.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Chooses which failure codes CampaignResultRunnable reports.
	 */
	boolean retry = false;
	int pageIndex = 0;
	private String keyword = null;
	Context context;
	ListCallback callback;

	/**
	 * Set only on a socket timeout. In retry mode it turns a null result into code 2 instead of 3.
	 */
	boolean failed=false;
	boolean ready=true;
	int redirectCount = 0;
	public CampaignListThread(boolean retryMode, Context context, int pageIndex, String keyword, ListCallback callback){
		this.retry = retryMode;

		this.context = context;
		parameters = AdPopcornCore.getInstance(context).getSdkConfig();
		failed = false;

		this.pageIndex = pageIndex;
		this.keyword = keyword;
		redirectCount = 0;
		ready=true;
		this.callback = callback;
	}
	// Follows at most 5 http/https redirects by hand; returns null on any other redirect.
	private InputStream openFollowingRedirects(URLConnection con) {
		InputStream line = null;
		int redirects = 0;
		try {
			while (true) {
				if (con instanceof HttpURLConnection)
					((HttpURLConnection) con).setInstanceFollowRedirects(false);
				line = con.getInputStream();
				if (con instanceof HttpURLConnection) {
					HttpURLConnection url = (HttpURLConnection) con;
					int rdcode = url.getResponseCode();
					AdPopcornLog.log(context, "IGAW_QA", "URL status: " + rdcode, Log.DEBUG);
					// Counts as a redirect only for statuses 300–307, excluding 304 and 306. A
					// relative Location is resolved against the current URL.
					if ((rdcode >= 300) && (rdcode <= 307) && (rdcode != 306) && (rdcode != 304)) {
						URL icon = url.getURL();
						String item = url.getHeaderField("Location");
						URL dim = null;
						if (item != null) {
							dim = new URL(icon, item);
						}
						url.disconnect();
						// redirects counts hops already made, so hops are allowed while it is 0 to
						// 4 and a sixth redirect returns null. The old connection is disconnected
						// in both cases.
						if ((dim != null) && ((dim.getProtocol().equals("http")) || (dim.getProtocol().equals("https"))) && (redirects < 5)) {
							con = dim.openConnection();
							redirects += 1;
							continue;
						}
						AdPopcornLog.log(context, "IGAW_QA", "illegal URL redirect", Log.DEBUG);
						return null;
					}
				}
				break;
			}
		} catch (Exception ex) {
		}
		return line;
	}
	final void requestCampaignList(){

		HttpURLConnection connection = null;

		InputStream inputStream = null;
		try{

			URL url_ = new URL(parameters.getOffersUrl());
			connection = (HttpURLConnection)url_.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setReadTimeout(3000);
			connection.setConnectTimeout(3000);
			// Sends the platform's default http.agent string as the User-Agent.
			connection.setRequestProperty("User-Agent",System.getProperty("http.agent"));

			String q = "";
			// The body is form-style: "q=" followed by the built page parameters.
			q = "q="+parameters.buildPageParams(context,pageIndex,keyword);
			AdPopcornLog.log(context,"IGAW_QA","APGetCampaignListThread: q : "+q,Log.DEBUG);

			OutputStream os = connection.getOutputStream();
			BufferedWriter writeBuffer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writeBuffer.write(q);
			writeBuffer.flush();
			writeBuffer.close();
			os.close();

			// Null here means a refused redirect or an error while opening, and is passed on as a
			// failed result.
			inputStream = openFollowingRedirects(connection);

			if(inputStream!=null){
				StringBuilder builder = new StringBuilder();
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));

				String line = null;

				while((line = bReader.readLine())!=null){
					builder.append(line);
				}

				String response = builder.toString();

				AdPopcornLog.log(context, "IGAW_QA", "httpResponseString: "+response, Log.DEBUG);

				postResult(response);
			}else{
				postResult(null);
			}

		}catch(SocketTimeoutException ex){

			// Only a timeout marks failed. Other exceptions post null without it, which the
			// runnable reports as code 3 in retry mode.
			failed  = true;
			postResult(null);
		}
		catch(Exception e){
			e.printStackTrace();
			postResult(null);
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(Integer.parseInt(Build.VERSION.SDK)<8){
				System.setProperty("http.keepAlive", "false");
			}			
			if(connection!=null) connection.disconnect();
		}
	}
	private void postResult(final String response){
		try{
			if(mainHandler==null){
				mainHandler = new Handler(Looper.getMainLooper());
			}
			// The runnable reads pageIndex, retry, failed and callback from this thread while on
			// the main thread.
			Runnable runnable = new CampaignResultRunnable(this,response);
			
			mainHandler.post(runnable);
		}catch(Exception e){
		}
	}

	@Override
	public void run() {
		super.run();

		try{
			parameters.setEnabled(true);

			// Any page other than 1 skips the initialization check and the signature refresh.
			if(pageIndex!=1){
				AdPopcornLog.log(context,threadName,"page index > 1 && already initialized",Log.DEBUG);
				requestCampaignList();
				return;
			}
			if(parameters.isInitialized()){
				AdPopcornLog.log(context,threadName,"AdPOPcornParameter already initialized",Log.DEBUG);
				parameters.updateSignature(context,parameters.getAdId());
				requestCampaignList();
				return;
			}
			AdPopcornLog.log(context,threadName,"AdPOPcornParameter creating...",Log.DEBUG);

			// A non-null return ends run() and leaves sending to the callback. Only a null return
			// falls through to the timer.
			if(DeviceIDManger.getInstance(context).getAndroidADID(context, new DeviceIDGetTask() {

				@Override
				public void get(boolean result) {
					synchronized (CampaignListThread.this) {
						if(!ready) return;
						ready=false;
					}
					requestCampaignList();

				}
			})!=null){
				return;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return;
		}

		try{
			Timer timer = new Timer();

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					boolean go;
					// Reads and clears ready in one locked step, so the timer sends only if the
					// callback has not.
					synchronized (CampaignListThread.this) {
						go = ready;
						ready=false;
					}
					if(go){
						requestCampaignList();
					}	
				}
			}, 3000);
		}catch(Exception e){

		}
	}
}
