package com.igaworks.adpopcorn.activity.dialog;

/**
 * Opens the promotion's notice once the promotion is on screen.
 */
class NoticeRunnable implements Runnable {

	final CampaignDialog owner;

	NoticeRunnable(CampaignDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A separate runnable, so the call can be posted and run after the promotion is shown.
		owner.showNoticeDialog();
	}
}
