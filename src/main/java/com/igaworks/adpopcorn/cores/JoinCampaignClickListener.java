/*
 * Handles the join click on the landscape banner with the same steps as
 * JoinCampaignButtonListener: it logs an event tagged with the campaign name, sends request 1 with
 * the auth key to the endpoint chosen by useStagingServer, closes the banner and shows the reward
 * toast. The reply reaches handleResponse.
 */
package com.igaworks.adpopcorn.cores;

import android.view.View;

class JoinCampaignClickListener implements View.OnClickListener{

	final AdPopcornCore core;
	
	JoinCampaignClickListener(AdPopcornCore core){
		this.core = core;
	}
	
	@Override
	public void onClick(View v) {
		
		core.trackEvent("click_participate_campaign", core.campaignInfo.getCampaignName());
		
		if(AdPopcornBase.useStagingServer) 
			core.netRequest.request(1, "http://staging.media-api.example/ap/v3/sdk/media/mediaservice.svc/Join?authKey=", 
					core.campaignInfo.getAuthKey(), core.netResponseListener);
		else
			core.netRequest.request(1, "http://api.media-api.example/ap/v3/sdk/media/mediaservice.svc/Join?authKey=", 
					core.campaignInfo.getAuthKey(), core.netResponseListener);
		
		if(core.bannerDialog != null) {
			core.bannerDialog.dismiss();
			core.bannerDialog = null;
		}

		core.showRewardToast();
		
	}
	
}
