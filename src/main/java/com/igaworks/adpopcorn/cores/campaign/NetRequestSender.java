package com.igaworks.adpopcorn.cores.campaign;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPopcornBase;
import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.adpopcorn.interfaces.NetResponseListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends the offerwall's GET requests on a worker thread and hands each answer to the listener of
 * the latest request on the main thread.
 */
public class NetRequestSender {

	Context context;
	private NetResponseListener listener;
	private Thread requestThread;
	/**
	 * Bound to the main looper, so the sender can be built on any thread and answers still arrive
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public NetRequestSender(Context context) {
		this.context = context;
	}

	/** GETs url + authKey; the answer comes back to the listener with the request type. */
	public void request(int type, String url, String authKey, NetResponseListener listener) {
		// Replaces the previous listener; an earlier request still running will answer to this
		// one.
		this.listener = listener;
		// The key is appended to the url before it is resolved.
		requestThread = new HttpGetRequestThread(this, type, AdPopcornBase.resolveUrl(url + authKey));
		// A daemon thread, so an unfinished request never keeps the process alive.
		requestThread.setDaemon(true);
		requestThread.start();
	}

	// Follows at most 5 http/https redirects by hand; returns null on any other redirect.
	InputStream openFollowingRedirects(URLConnection conn) {
		InputStream is = null;
		try {
			for (int redirects = 0; ; redirects++) {
				// Turned off before getInputStream connects, so every hop goes through the
				// protocol and count check below.
				if (conn instanceof HttpURLConnection)
					((HttpURLConnection) conn).setInstanceFollowRedirects(false);
				is = conn.getInputStream();
				// Non-HTTP connections have no redirects to follow.
				if (!(conn instanceof HttpURLConnection))
					return is;
				HttpURLConnection http = (HttpURLConnection) conn;
				int status = http.getResponseCode();
				// 300-307 are treated as redirects, except 304 (not modified) and 306 (unused);
				// anything else is the final answer.
				if (status < 300 || status > 307 || status == 304 || status == 306)
					return is;
				String location = http.getHeaderField("Location");
				// A relative Location is resolved against the URL just fetched.
				URL next = location == null ? null : new URL(http.getURL(), location);
				// The finished hop is released before the next one opens.
				http.disconnect();
				// The counter starts at 0, so the sixth redirect returns null; a missing Location
				// or a non-http(s) target also ends it.
				if (next == null || !(next.getProtocol().equals("http") || next.getProtocol().equals("https")) || redirects >= 5) {
					AdPopcornLog.log(context, "IGAW_QA", "illegal URL redirect", Log.DEBUG);
					return null;
				}
				conn = next.openConnection();
			}
		} catch (Exception e) {
			return is;
		}
	}

	void onRequestFinished() {
		requestThread = null;
	}

	void deliverResponse(final int type, final NetResponse response) {
		// The listener is read when the answer arrives, not when the request was sent.
		final NetResponseListener target = listener;
		if (target == null)
			return;
		// type and response are final so the posted Runnable can carry them to the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.onNetResponseListener(type, response);
			}
		});
	}
}
