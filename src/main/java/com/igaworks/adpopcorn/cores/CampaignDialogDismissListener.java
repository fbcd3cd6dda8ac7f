package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Gives the host Activity back the orientation it had before the promotion opened.
 */
class CampaignDialogDismissListener implements DialogInterface.OnDismissListener {

	final AdPopcornCore core;

	CampaignDialogDismissListener(AdPopcornCore core) {
		this.core = core;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cleared before the orientation is restored, so the core drops the dismissed dialog even
		// when the restore below throws.
		core.campaignDialog = null;
		// The cast fails when the core's context is not an Activity; the error is swallowed and
		// the orientation stays as it is.
		try {
			((Activity) core.context).setRequestedOrientation(core.savedOrientation);
		} catch (Exception e) {
		}
	}
}
