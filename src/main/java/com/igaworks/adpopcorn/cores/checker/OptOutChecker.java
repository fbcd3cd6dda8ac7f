package com.igaworks.adpopcorn.cores.checker;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the user limited ad tracking (the secure setting "limit_ad_tracking", where the device
 * keeps one).
 */
public class OptOutChecker {

	public static boolean check(Context context) {
		try {
			// A device without the setting reads as 0, not limited; any non-zero value counts as
			// limited.
			return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
		} catch (Exception e) {
			// A failed lookup also counts as not limited.
			return false;
		}
	}
}
