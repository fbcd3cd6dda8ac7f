/*
 * Runs on the main thread with the campaign-list reply and turns it into a callback code. Code 0
 * follows a successful parse and carries the parser's resultCode. Otherwise the code is 1 outside
 * retry mode; in retry mode it is 2 for a timed-out request and 3 for any other failure.
 */
package com.igaworks.adpopcorn.cores.campaign;

import android.util.Log;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.adpopcorn.cores.parser.CampaignListParser;

import org.json.JSONException;

class CampaignResultRunnable implements Runnable{
	
	final CampaignListThread owner;
	CampaignResultRunnable(CampaignListThread owner, String response){
		this.owner = owner;
		this.response = response;
	}
	private final String response;
	@Override
	public void run() {
		// Clears the enabled flag that CampaignListThread.run set, before any callback runs.
		owner.parameters.setEnabled(false);
		if(response != null){
			
			int resultCode = 0;
			
			AdPopcornLog.log(owner.context,"IGAW_QA","APGetCampaignListThread: httpResponseString : "+response,Log.DEBUG);

			try {
				
				AdPopcornCore.getInstance(owner.context).updateCampaigns(CampaignListParser.parseCampaigns(owner.context,response),owner.pageIndex);
				
				// Read from a static field on the parser after parsing, so it holds the value from
				// the most recent parse.
				resultCode = CampaignListParser.resultCode;
				
				AdPopcornLog.log(owner.context,"IGAW_QA","APGetCampaignListThread: resultCode : "+resultCode,Log.DEBUG);

				if(owner.callback != null)  owner.callback.onCallback(0,resultCode);
				
			} catch (JSONException e) {
				e.printStackTrace();
				
				if(!owner.retry){
					// resultCode is still 0 here, because the parse threw before it was read.
					if(owner.callback != null) owner.callback.onCallback(1,resultCode);
					
				}else{
					
					if(owner.callback != null) owner.callback.onCallback(3,resultCode);
				}
				
			}
		}else{
			if(!owner.retry){
				if(owner.callback != null) owner.callback.onCallback(1,0);
				
			}else{
				if(owner.failed){
					if(owner.callback != null) owner.callback.onCallback(2,0);
				}else{
					if(owner.callback != null) owner.callback.onCallback(3,0);
				}
			}
		}
	}

}
