package com.igaworks.adpopcorn.activity.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link part of a message: hands the tap to the dialog's link listener.
 */
class MessageLinkSpan extends ClickableSpan {

	final MessageDialog dialog;

	MessageLinkSpan(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View widget) {
		// Read on every tap, so a listener set after the span was made still applies. Without one,
		// the tap is ignored.
		if (dialog.linkListener != null)
			dialog.linkListener.onClick(widget);
	}
}
