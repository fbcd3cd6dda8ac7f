/*
 * Click handler for CampaignDialog share buttons. The clicked view's tag names the target package,
 * and its id decides which text is sent. It starts a plain-text ACTION_SEND intent aimed at that
 * package and then logs a "click_share_btn" event with the package. Any exception, such as a null
 * tag or no app to handle the intent, shows the dialog's share-failure toast instead.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPopcornCore;

class ShareClickListener
implements View.OnClickListener {
    final CampaignDialog owner;

    ShareClickListener(CampaignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            String pkg = v.getTag().toString();
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            String extraText;
            // For view id 3 the edited text goes to the clipboard and the intent carries only
            // blank text; for every other id the text goes in the intent itself.
            if (v.getId() == 3) {
                this.owner.copyToClipboard(this.owner.editText.getText().toString());
                extraText = "  ";
            } else {
                extraText = this.owner.editText.getText().toString();
            }
            shareIntent.putExtra("android.intent.extra.TEXT", extraText);
            shareIntent.setPackage(pkg);
            shareIntent.addFlags(805306368);
            this.owner.context.startActivity(shareIntent);
            // Reached only if startActivity returned without throwing, so failed shares are not
            // tracked.
            AdPopcornCore.getInstance(this.owner.context).trackEvent("click_share_btn", v.getTag().toString());
        }
        catch (Exception e) {
            Toast.makeText(this.owner.context, this.owner.dialogResStrings.shareFailMessage, Toast.LENGTH_LONG).show();
        }
    }
}
