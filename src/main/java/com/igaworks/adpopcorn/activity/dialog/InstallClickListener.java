package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The install button: opens the promoted app's install link.
 */
class InstallClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	InstallClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Which link opens, and any tracking, are up to openInstallLink.
		owner.openInstallLink();
	}
}
