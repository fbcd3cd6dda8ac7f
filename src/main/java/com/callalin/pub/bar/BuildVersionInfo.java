/*
 * Holds the latest and minimum build version, the build numbers and an optional patch, all parsed
 * from server JSON. One constructor reads everything from an API reply body. The other picks a
 * group's version entry out of a payload, using the group name in the parameter object, and reads
 * the patch from the parameter.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BuildVersionInfo {

	private String latestBuildVersion;
	private int latestBuildNumber;
	private int latestPatchVersion;
	private String minBuildVersion;
	private int minBuildNumber;
	private NXPatcher.Patch patch;

	BuildVersionInfo(Context context, ApiResponse response) {

		if (null != response && null != response.getBody()) {
			parseVersions(response.getBody());
			parsePatch(context, response.getBody());
		}
	}

	BuildVersionInfo(Context context, JSONObject parameter, JSONObject payload) {

		// A missing group key or group entry throws before any parsing, which leaves every field
		// at its default.
		if (null != parameter && null != payload) {
			try {
				String groupName = parameter.getJSONObject("group").optString("name");

				JSONObject groupInfo = payload.getJSONObject(groupName);

				parseVersions(groupInfo);

				parsePatch(context, parameter);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getLatestBuildNumber() {
		return latestBuildNumber;
	}

	public int getMinBuildNumber() {
		return minBuildNumber;
	}

	public NXPatcher.Patch getPatch() {
		return patch;
	}



	@Override
	public String toString() {
		return "Latest\n" + latestBuildVersion + "(" + latestBuildNumber + ")-" + latestPatchVersion + "\n" + "Min\n" + minBuildVersion + "(" + minBuildNumber + ")-" + "\nPatch\n"
		       + patch;
	}

	/**
	 * The patch stays null when the key is absent or holds JSON null.
	 */
	private void parsePatch(Context context, JSONObject jobject) {
		try {

			if (jobject.has("patch") && !jobject.isNull("patch")) {

				JSONObject patchInfo = jobject.getJSONObject("patch");

				patch = new NXPatcher.Patch(context, patchInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Absent or null version strings become empty strings.
	 */
	private void parseVersions(JSONObject versions) {

		try {
			latestBuildVersion = versions.isNull("latest_build_version") ? "" : versions.getString("latest_build_version");
			minBuildVersion = versions.isNull("min_build_version") ? "" : versions.getString("min_build_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String buildNumber = versions.optString("latest_build_number");
			// Only a non-empty, all-digit string is parsed; for example, "120" gives 120. Values
			// such as "-1", "1.2" or a number too large for an int leave the field at 0.
			if (TextUtils.isEmpty(buildNumber) || !TextUtils.isDigitsOnly(buildNumber)) {
				// wrong value from server
			} else {
				latestBuildNumber = Integer.parseInt(buildNumber);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			String buildNumber = versions.optString("min_build_number");
			if (TextUtils.isEmpty(buildNumber) || !TextUtils.isDigitsOnly(buildNumber)) {
				// wrong value from server
			} else {
				minBuildNumber = Integer.parseInt(buildNumber);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// enable debug mode for debug devices
		if (versions.has("debug_device") && versions.optBoolean("debug_device")) {
			NXPatcher.getConfig().setDebugMode(true);
		}
	}
}
