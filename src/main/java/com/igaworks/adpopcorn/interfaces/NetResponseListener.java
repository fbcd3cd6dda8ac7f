package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.campaign.NetResponse;

/**
 * Receives the answer of a NetRequestSender request, on the main thread.
 */
public interface NetResponseListener {
	/**
	 * requestType tells which request this answers, when one listener serves several.
	 */
	void onNetResponseListener(int requestType, NetResponse response);
}
