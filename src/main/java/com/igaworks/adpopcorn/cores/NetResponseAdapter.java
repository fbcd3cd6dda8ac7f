/*
 * Passes network replies for request id 1, the join request sent by both join listeners, to
 * core.handleResponse; replies with any other id are dropped.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.adpopcorn.cores.campaign.NetResponse;
import com.igaworks.adpopcorn.interfaces.NetResponseListener;

class NetResponseAdapter implements NetResponseListener {
	
	final AdPopcornCore core;
	
	NetResponseAdapter(AdPopcornCore core){
		this.core = core;
	}

	@Override
	public void onNetResponseListener(int requestId, NetResponse response) {

		if(requestId == 1)
			core.handleResponse(response);
		
	}

}
