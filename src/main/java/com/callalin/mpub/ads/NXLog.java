package com.callalin.mpub.ads;

import android.util.Log;

/**
 * The ad part's log lines, under its own tag.
 */
class NXLog {

	/**
	 * Every line goes under Constants.TAG, so one logcat filter shows all ad adapters.
	 */
	static void d(String message) {
		Log.d(Constants.TAG, message);
	}

	static void w(String message) {
		Log.w(Constants.TAG, message);
	}

	static void e(String message) {
		Log.e(Constants.TAG, message);
	}
}
