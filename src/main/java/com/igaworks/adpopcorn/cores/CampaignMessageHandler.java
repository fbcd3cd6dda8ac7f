/*
 * Routes messages on the looper it is given, the main looper in AdPopcornCore, by their what code:
 * 23 goes to handleParticipateResponse and 24 to handleBannerJson, each with msg.obj cast to
 * String, while other codes are ignored.
 */
package com.igaworks.adpopcorn.cores;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CampaignMessageHandler extends Handler {
	
	final AdPopcornCore core;
	
	CampaignMessageHandler(AdPopcornCore core, Looper lp){
		super(lp);
		this.core = core;
	}
	/*
	 * 23 participate campaign / 24 open banner
	 */

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// participate campaign
		case 23:
			
			core.handleParticipateResponse((String) msg.obj);
			break;

		// open banner
		case 24:
			core.handleBannerJson((String) msg.obj);
			
			break;

		default:
			return;
		}
	}

}
