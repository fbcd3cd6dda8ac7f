/*
 * Click handler that hands the owning CampaignDialog's bar title to that dialog's clipboard copy
 * method, whichever view was clicked.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.view.View;

class ConfirmClickListener
implements View.OnClickListener {
    final CampaignDialog owner;

    ConfirmClickListener(CampaignDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.copyToClipboard(this.owner.barTitle);
    }
}
