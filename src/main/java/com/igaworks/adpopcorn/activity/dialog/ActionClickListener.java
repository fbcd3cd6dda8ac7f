package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The ranking button: asks for the user's ranking.
 */
class ActionClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	ActionClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Loading and showing the answer are left to the dialog. This listener keeps no state.
		owner.loadRanking();
	}
}
