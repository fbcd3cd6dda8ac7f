package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The first tab: the ranking info.
 */
class TabLeftClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	TabLeftClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.updateTabs(0);
	}
}
