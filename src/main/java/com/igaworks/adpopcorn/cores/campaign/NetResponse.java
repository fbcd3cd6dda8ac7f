package com.igaworks.adpopcorn.cores.campaign;

/**
 * The answer of one NetRequestSender request.
 */
public class NetResponse {

	// HttpGetRequestThread sets it only when the request timed out
	private boolean success = false;
	private String response = "";
	private String extraParams = "";
	private boolean installed = false;
	private boolean prelaunch = false;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setResponse(String response) {
		// Null becomes "", so getBody never returns null.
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
