package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * Closes the ranking answer.
 */
class ResultCloseClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	ResultCloseClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Does nothing if the answer was never created or is already closed. The promotion stays
		// open.
		if (owner.resultDialog != null && owner.resultDialog.isShowing())
			owner.resultDialog.dismiss();
	}
}
