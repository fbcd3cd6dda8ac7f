package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The notice's second button: declining it leaves the promotion.
 */
class AgreeClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	AgreeClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The notice may never have been created. If it is open, it is closed first so it does not
		// outlive the promotion.
		if (owner.noticeDialog != null && owner.noticeDialog.isShowing())
			owner.noticeDialog.dismiss();
		owner.dismiss();
	}
}
