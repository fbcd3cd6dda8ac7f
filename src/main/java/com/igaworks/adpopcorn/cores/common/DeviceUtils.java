package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;

public class DeviceUtils {

	/** URL-encodes a value put in the request query (UTF-8). */
	public static String encode(String value) {
		try {
			// Form encoding: a space becomes "+".
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			// Any failure sends the parameter out empty.
			return "";
		}
	}

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
