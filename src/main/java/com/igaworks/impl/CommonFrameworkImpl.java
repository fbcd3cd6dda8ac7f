package com.igaworks.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.interfaces.ICommonAPCallbackListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking framework: session starts and ends and custom events are queued, and flush() adds
 * the queue to the event log kept in the "offerwall_tracking" preferences of the session's context.
 */
public class CommonFrameworkImpl {

	private final List<JSONObject> pending = new ArrayList<JSONObject>();
	private ICommonAPCallbackListener callbackListener;
	private Context context;
	private long sessionStart;

	CommonFrameworkImpl() {
	}

	public void setCommonAPCallbackListener(ICommonAPCallbackListener listener) {
		this.callbackListener = listener;
	}

	public synchronized void startSession(Context context) {
		// Application context, so holding it past the session does not keep an activity alive.
		this.context = context.getApplicationContext();
		sessionStart = System.currentTimeMillis();
		queue("session", "start", "");
	}

	public synchronized void endSession() {
		// A start time of 0 marks no session: without a start, or after an end, nothing is queued.
		if (sessionStart == 0)
			return;
		// param is the session length in milliseconds, e.g. a start at 1000 and an end at 61000
		// give "60000".
		queue("session", "end", String.valueOf(System.currentTimeMillis() - sessionStart));
		sessionStart = 0;
	}

	public synchronized void custom(String group, String activity, String param) {
		queue(group, activity, param);
	}

	/** Adds the queued events to the log; they stay queued until a session gave a context. */
	public synchronized void flush() {
		if (context == null || pending.isEmpty())
			return;
		try {
			SharedPreferences prefs = context.getSharedPreferences("offerwall_tracking", Context.MODE_PRIVATE);
			// New events are appended to the kept log and never replace it; a missing log starts
			// as an empty array.
			JSONArray log = new JSONArray(prefs.getString("events", "[]"));
			for (JSONObject event : pending)
				log.put(event);
			prefs.edit().putString("events", log.toString()).commit();
			// Cleared only when nothing threw, so after an exception the events stay queued for
			// the next flush.
			pending.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers hold the lock (every public caller is synchronized), since the list is not
	 * thread-safe.
	 */
	private void queue(String group, String activity, String param) {
		try {
			// An event that cannot be built is dropped without notice.
			pending.add(new JSONObject().put("group", group).put("activity", activity).put("param", param)
					.put("time", System.currentTimeMillis()));
		} catch (Exception e) {
		}
	}
}
