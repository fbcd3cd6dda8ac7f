package com.igaworks.adpopcorn.activity.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPopcornCore;

/**
 * The message icon: opens a text message with the invitation text.
 */
class MessageIconClickListener implements View.OnClickListener {

	final CampaignDialog owner;

	MessageIconClickListener(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		try {
			// "smsto:" with no number leaves the recipient to the user.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", owner.editText.getText().toString());
			owner.context.startActivity(intent);
			// Tracked only after startActivity returns, so a failed start is not counted.
			AdPopcornCore.getInstance(owner.context).trackEvent("click_share_btn", "sms");
		} catch (Exception e) {
			// This also covers the case where no app handles the intent.
			Toast.makeText(owner.context, owner.dialogResStrings.shareFailMessage, Toast.LENGTH_LONG).show();
		}
	}
}
