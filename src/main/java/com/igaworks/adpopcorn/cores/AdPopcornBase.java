package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.interfaces.CommonListener;

import java.net.URL;

/**
 * Base of the offerwall core: the context, the request settings (SdkConfig) and the server flags.
 */
public class AdPopcornBase {

	/** Selects the staging hosts. */
	public static boolean useStagingServer = false;
	/** Set from the servers' "IsTest" answers. */
	public static boolean isTestMode = false;

	/**
	 * Base URL (scheme://host[:port]) that takes the place of the scheme and host of every
	 * offerwall request; null keeps the hosts in the code.
	 */
	private static String serverUrl = null;

	protected Context context;
	SdkConfig sdkConfig;
	private boolean clientRewardEnabled = false;

	public AdPopcornBase(Context context, CommonListener commonListener) {
		this.context = context;
		// commonListener must be an SdkConfig, or this throws ClassCastException. A null is
		// accepted here, but setUsn then throws NullPointerException.
		this.sdkConfig = (SdkConfig) commonListener;
	}

	public static void setServerUrl(String url) {
		// Static, so it applies to every instance and every later request.
		serverUrl = url;
	}

	/** The request URL with its scheme and host replaced by the server URL, when one is set. */
	public static String resolveUrl(String url) {
		// A null or empty server URL leaves requests untouched.
		if (serverUrl == null || serverUrl.length() == 0)
			return url;
		try {
			return serverUrl + new URL(url).getFile();
		} catch (Exception e) {
			// A request URL that does not parse is sent unchanged.
			return url;
		}
	}

	/** Makes the image loader ready for the dialogs and lists. */
	public void initialize(Context c) {
		// Uses the context passed in, which may differ from the one given to the constructor.
		ImageLoader2.initialize(c);
	}

	/** Sets up the screen scales of the dialogs from the host's Activity. */
	public void start(Context c) {
		// A context that is not an Activity leaves the scales unset.
		if (c instanceof Activity)
			ActivityUtil.initScreenScale((Activity) c);
	}

	public void setClientRewardEnabled(boolean enabled) {
		this.clientRewardEnabled = enabled;
	}

	/** The user serial number sent with every request. */
	public void setUsn(String usn) {
		sdkConfig.setUserSerial(usn);
	}

	/** Kept where the request builder looks when no advertising id is in memory. */
	public void setAdvertisingId(String adId) {
		if (adId != null && adId.length() > 0)
			context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit().putString("google_ad_id", adId).commit();
	}

	public SdkConfig getSdkConfig() {
		return sdkConfig;
	}
}
