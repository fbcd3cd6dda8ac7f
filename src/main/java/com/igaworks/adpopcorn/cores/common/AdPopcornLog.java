package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPopcornCore;

/**
 * The offerwall's log: level 0 (errors) always, the others (android.util.Log priorities) while
 * AdPopcornCore.debugEnabled is set.
 */
public class AdPopcornLog {

	public static void log(Context context, String tag, String msg, int level) {
		// Log.VERBOSE is 2, so levels 0 and 1 always go out as errors, while Log.ERROR (6) is
		// logged only with debugEnabled.
		if (level < Log.VERBOSE)
			Log.e(tag, msg);
		else if (AdPopcornCore.debugEnabled)
			Log.println(level, tag, msg);
	}
}
