package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Gives the host Activity back the orientation it had before the banner opened.
 */
class LandscapeBannerDismissListener implements DialogInterface.OnDismissListener {

	final AdPopcornCore core;

	LandscapeBannerDismissListener(AdPopcornCore core) {
		this.core = core;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cleared before the orientation is restored, so the core drops the dismissed banner even
		// when the restore below throws.
		core.bannerDialog = null;
		// The cast fails when the core's context is not an Activity; the error is swallowed and
		// the orientation stays as it is.
		try {
			((Activity) core.context).setRequestedOrientation(core.savedOrientation);
		} catch (Exception e) {
		}
	}
}
