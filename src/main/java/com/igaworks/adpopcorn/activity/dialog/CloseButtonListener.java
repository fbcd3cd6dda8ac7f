package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

/**
 * The banner's close button.
 */
class CloseButtonListener implements View.OnClickListener {

	final BannerDialog owner;

	CloseButtonListener(BannerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Closing is the only action. Nothing is tracked.
		owner.dismiss();
	}
}
