package com.igaworks.adpopcorn.activity.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPopcornCore;

/**
 * The share icon: offers the invitation text to any app that shares text.
 */
class ShareIconClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	ShareIconClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, owner.editText.getText().toString());
			// The chooser appears every time, even when a default sharing app is set, and
			// headerTitle is its title.
			owner.context.startActivity(Intent.createChooser(intent, owner.dialogResStrings.headerTitle));
			// Tracked only once the chooser has started.
			AdPopcornCore.getInstance(owner.context).trackEvent("click_share_btn", "chooser");
		} catch (Exception e) {
			// This also covers the case where no app can share text.
			Toast.makeText(owner.context, owner.dialogResStrings.shareFailMessage, Toast.LENGTH_LONG).show();
		}
	}
}
