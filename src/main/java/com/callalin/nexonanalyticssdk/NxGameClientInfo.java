/*
 * Carries identifiers of the game client and turns them into a flat map with lowercase keys for a
 * log body. The service id is always put, even when null; each other exported field is added only
 * when non-null and non-empty, so a blank value leaves its key out.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

public class NxGameClientInfo {
	public String serviceId;
	public String sessionId;
	public String mid;
	public String accountNo;
	public String accountType;
	public String nxlogVersion;
	public String toyVersion;
	public String appLocale;
	public String countryName;
	public String regionDomain;

	public Map<String, Object> info() {
		Map<String, Object> output = new HashMap<>();

		output.put("serviceid", serviceId);

		if (sessionId != null && !sessionId.isEmpty()) {
			output.put("sessionid", sessionId);
		}

		if (mid != null && !mid.isEmpty()) {
			output.put("mid", mid);
		}
		if (accountNo != null && !accountNo.isEmpty()) {
			output.put("accountno", accountNo);
		}
		if (accountType != null && !accountType.isEmpty()) {
			output.put("accounttype", accountType);
		}
		if (nxlogVersion != null && !nxlogVersion.isEmpty()) {
			// The log version field is exported under the plain key 'version'.
			output.put("version", nxlogVersion);
		}
		if (appLocale != null && !appLocale.isEmpty()) {
			output.put("applocale", appLocale);
		}
		if (countryName != null && !countryName.isEmpty()) {
			output.put("countryname", countryName);
		}

		return output;
	}
}
