package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The second tab: the banner and the ranking button.
 */
class TabRightClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	TabRightClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.updateTabs(1);
	}
}
