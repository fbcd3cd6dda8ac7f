package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The promotion's back button: closes it.
 */
class BackClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	BackClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Unlike the notice's button, this does not close the notice itself.
		owner.dismiss();
	}
}
