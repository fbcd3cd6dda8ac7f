/*
 * Click handler for a CampaignDialog that first saves the agreement for the dialog's campaign id,
 * then dismisses its notice dialog, but only if that dialog exists and is showing.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

class CloseClickListener
implements View.OnClickListener {
    final CampaignDialog owner;

    CloseClickListener(CampaignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.saveAgreement(this.owner.campaignId);
        if (this.owner.noticeDialog != null && this.owner.noticeDialog.isShowing()) {
            this.owner.noticeDialog.dismiss();
        }
    }
}
