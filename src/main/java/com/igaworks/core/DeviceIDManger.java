package com.igaworks.core;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's advertising id, read from the secure setting "advertising_id" where the device
 * keeps one.
 */
public class DeviceIDManger {

	private static DeviceIDManger instance;

	/**
	 * volatile so an id stored by the worker thread is seen by later callers on other threads.
	 */
	private volatile String adId;

	public static synchronized DeviceIDManger getInstance(Context context) {
		if (instance == null)
			instance = new DeviceIDManger();
		return instance;
	}

	/** Looks the id up now; null when the device has none. */
	public String getAdvertisingId(Context context) {
		try {
			adId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
		} catch (Exception e) {
			// Any failure counts as no id and also clears the id known before.
			adId = null;
		}
		return adId;
	}

	/**
	 * Answers the id already known (null if none yet) and looks it up again on a worker thread,
	 * then tells the task.
	 */
	public Object getAndroidADID(final Context context, final DeviceIDGetTask task) {
		// Read before the lookup starts, so the answer is the previous id, never the one this call
		// finds.
		String known = adId;
		Thread lookup = new Thread(new Runnable() {
			@Override
			public void run() {
				String id = getAdvertisingId(context);
				if (task != null)
					task.get(id != null && id.length() > 0);
			}
		});
		// Daemon, so a slow lookup does not keep the process alive.
		lookup.setDaemon(true);
		lookup.start();
		return known;
	}
}
