package com.igaworks.adpopcorn.cores.campaign;

/**
 * The answer of one NetRequestSender request.
 */
public class NetResponse {

	private boolean timedOut = false;
	private String response = "";
	private String extraParams = "";
	private boolean installed = false;
	private boolean prelaunch = false;

	public void setTimedOut(boolean timedOut) {
		this.timedOut = timedOut;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public void setResponse(String response) {
		this.response = response == null ? "" : response;
	}

	public String getBody() {
		return response;
	}

	public void setExtraParams(String extraParams) {
		this.extraParams = extraParams;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setPrelaunch(boolean prelaunch) {
		this.prelaunch = prelaunch;
	}
}
