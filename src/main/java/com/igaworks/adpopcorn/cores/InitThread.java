package com.igaworks.adpopcorn.cores;

import android.content.Context;

import com.igaworks.adpopcorn.cores.checker.OptOutChecker;
import com.igaworks.core.DeviceIDManger;

/**
 * Looks up the advertising id and the opt-out setting once, then marks the request settings
 * initialized.
 */
class InitThread extends Thread {

	private final SdkConfig config;
	private final Context context;

	InitThread(SdkConfig config, Context context) {
		this.config = config;
		this.context = context;
		// A daemon thread, so the lookup never keeps the process from exiting.
		setDaemon(true);
	}

	@Override
	public void run() {
		String adId = DeviceIDManger.getInstance(context).getAdvertisingId(context);
		// A null lookup keeps whatever id the config already held.
		if (adId != null)
			config.adId = adId;
		config.optOutEnabled = OptOutChecker.check(context);
		// Set last, only after both the id and the opt-out flag are in place.
		config.setInitialized(true);
	}
}
