/*
 * Holds one HTTP request. Its URL is fixed at construction from the service and endpoint, and its
 * JSON body is built from a BaseBody only when createBody is called. send passes the whole object
 * to HttpClient.execute, which can read the URL, method, body and callback through the getters.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

class ApiRequest<T extends ApiRequest.BaseBody> {
	private String url;
	private HttpClient.HttpMethod method;
	private T body;
	private HttpClient.ResponseCallback callback;

	ApiRequest(Context context, ServiceType serviceType, Endpoint endpoint, HttpClient.HttpMethod method, T body, HttpClient.ResponseCallback callback) {
		this.url = buildUrl(context, serviceType, endpoint);
		this.method = method;
		this.body = body;
		this.callback = callback;
	}

	/**
	 * The two static JSON endpoints go to the CDN host and are keyed by app id. Every other
	 * endpoint goes to the API host followed by the service path, v1.1 and the endpoint path; for
	 * example, PATCH with VERSION_CHECK gives patch/v1.1/version-check.
	 */
	private String buildUrl(Context context, ServiceType serviceType, Endpoint endpoint) {

		// The static version file is also keyed by the app's version code, so each build reads its
		// own file.
		if (EndpointType.STATIC_VERSION_CEHCK == endpoint) {
			return "https://cdn.patcher.example/" + NXPatcher.getConfig().getAppId() + "/" + AppUtils.getVersionCode(context) + "/" + endpoint;
		} else if (EndpointType.GROUP == endpoint) {
			return "https://cdn.patcher.example/" + NXPatcher.getConfig().getAppId() + "/" + endpoint;
		}

		return "https://api.patcher.example/" + serviceType.getPath() + "/v1.1/" + endpoint;
	}

	HttpClient.ResponseCallback getCallback() {
		return callback;
	}

	void send(Context context) {
		HttpClient.execute(context, this);
	}

	HttpClient.HttpMethod getMethod() {
		return method;
	}

	/**
	 * Returns null both on the main thread and when no body was given, so a null result does not
	 * tell the two cases apart.
	 */
	JSONObject createBody(final Context context) {
		// must not call this method from main thread
		if (Looper.getMainLooper() == Looper.myLooper()) {
			PatchLog.error("Request to get body must not be called from main thread");
			return null;
		}

		if (null == body) {
			return null;
		}
		return body.buildBody(context);
	}

	String getUrl() {
		return url;
	}

	abstract static class BaseBody {

		protected BaseBody() {
		}

		/**
		 * The app id falls back to the package name when the config has none. A JSONException
		 * stops filling at that field, and the partly filled object is still returned.
		 */
		JSONObject buildBody(final Context context) {
			JSONObject baseBody = new JSONObject();

			try {
				String appId = NXPatcher.getConfig().getAppId();
                if (appId == null) {
					appId = AppUtils.getPackageName(context);
				}
				baseBody.put("market_game_id", appId);
				baseBody.put("language", AppUtils.getLanguage());
				baseBody.put("advertising_id", AppUtils.getAdvertisingId(context));
				baseBody.put("market_code", AppUtils.getMarketCode(context));
				baseBody.put("country", AppUtils.getCountry());
				baseBody.put("sdk_version", AppUtils.getSdkVersion());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return baseBody;
		}
	}

	static class DeviceBody extends BaseBody {

		@Override
		JSONObject buildBody(Context context) {
			JSONObject deviceBody = super.buildBody(context);
			if (null != deviceBody) {
				try {
					deviceBody.put("curr_build_version", AppUtils.getVersionName(context));
					deviceBody.put("curr_build_number", AppUtils.getVersionCode(context));
					deviceBody.put("curr_patch_version", AppUtils.getGroupPatchVersion(context, "default"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return deviceBody;
		}
	}
}
