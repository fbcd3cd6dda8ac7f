package com.igaworks.adpopcorn.cores;

import android.view.View;

/**
 * The message dialog's button: closes it.
 */
class MessageButtonListener implements View.OnClickListener {

	final AdPopcornCore core;

	MessageButtonListener(AdPopcornCore core) {
		this.core = core;
	}

	@Override
	public void onClick(View v) {
		core.dismissMessageDialog();
	}
}
