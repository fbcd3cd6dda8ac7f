package com.igaworks.adpopcorn.cores.campaign;

/**
 * Told how an offer-list page request ended: status 0 ok, 1 failed, 2 timed out on a retry, 3 retry
 * failed; resultCode is the server's ResultCode.
 */
public interface ListCallback {
	void onCallback(int status, int resultCode);
}
