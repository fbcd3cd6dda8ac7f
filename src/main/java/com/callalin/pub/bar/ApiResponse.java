/*
 * Parses a server JSON reply into a status code and either an error or a body. A reply with an
 * error key leaves body null, and a reply without one keeps the whole object as body. A null reply
 * leaves status 0 with no body and no error.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class ApiResponse {

	private JSONObject body;
	private int statusCode;
	private ErrorInfo error;

	ApiResponse(final Context context, JSONObject json) {

		if (null != json) {

			if (json.has("status")) {
				statusCode = getInt(json, "status");
			}

			if (json.has("error")) {
				error = new ErrorInfo(getObject(json, "error"));
			} else {
				getString(json, "id");
				getString(json, "api_version");
				body = json;
			}
		}

	}

	private static String optStringOr(JSONObject json, String name, String defStr) {
		return json.optString(name, defStr);
	}

	/**
	 * Missing or non-integer values read as 0, so a reply without a status looks the same as
	 * status 0.
	 */
	private static int getInt(JSONObject json, String name) {
		return getIntOr(json, name, 0);
	}

	private static int getIntOr(JSONObject json, String name, int defInt) {
		if (json.has(name)) {
			try {
				return json.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defInt;
	}

	private static boolean getBooleanOr(JSONObject json, String name, boolean defBool) {
		if (json.has(name)) {
			try {
				return json.getBoolean(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defBool;
	}

	private static JSONObject getObject(JSONObject json, String name) {
		if (json.has(name)) {
			try {
				return json.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Missing keys read as an empty string rather than null.
	 */
	private static String getString(JSONObject json, String name) {
		return optStringOr(json, name, "");
	}

	static class ErrorInfo {

		private int code;
		private String type;
		private String message;
		private boolean isTransient;

		/**
		 * A null object leaves code 0, type and message null, and isTransient false. This happens
		 * when the error value is not a JSON object, because getObject then returns null.
		 */
		ErrorInfo(JSONObject json) {
			if (null != json) {
				code = getIntOr(json, "code", 0);
				type = getString(json, "type");
				message = getString(json, "message");
				isTransient = getBooleanOr(json, "is_transient", false);
			}
		}

		int getCode() {
			return code;
		}

		String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return "Error Code : " + code + ", Type : " + type + ", Message : " + message + ", isTransient : " + isTransient;
		}
	}

	JSONObject getBody() {
		return body;
	}

	ErrorInfo getError() {
		return error;
	}

	int getStatusCode() {
		return statusCode;
	}
}
