package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  NetworkInfoCollector
 *
 *  network Information of device the key is like the below
 *
 *  { "carrier_code" : "00450",
 *  "connection_type" : 4,
 *  "carrier_name"  : "SKT",
 *  "ip" : "203.0.113.56"
 *  }
 *
 */
class NetworkInfoCollector {
	private String carrierCode;
	private String carrierName;
	private int connectionType;
	private String ip;

	NetworkInfoCollector(Context context) {
		carrierCode = AppUtils.getSimOperatorCode(context);
		carrierName = AppUtils.getSimOperatorName2(context);
		connectionType = AppUtils.getNetworkType(context);
		ip = "0.0.0.0";
	}

	JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("carrier_code", carrierCode);
			json.put("connection_type", connectionType);
			json.put("carrier_name", carrierName);
			json.put("ip", ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * The response, and the write to ip, run on HttpClient's network thread.
	 */
	private void requestIp(Context context, final NXReport.ICheckIPAddressHandler callback) {
		HttpClient.request(context, HttpClient.HttpMethod.GET, "https://api.example/ip", null, new HttpClient.ResponseCallback() {

			@Override
			public void onResponse(ApiResponse res) {
				if (res.getError() == null) {
					JSONObject json = res.getBody();
					JSONObject result = null;
					if (json != null) {
						result = json.optJSONObject("result");
					}

					// ip changes only on a reply with no error that holds result.ip; otherwise it
					// keeps its earlier value. The callback runs in every case.
					if (result != null && result.has("ip")) {
						ip = result.optString("ip", "0.0.0.0");
					}
				}

				if (callback != null) {
					callback.onResult();
				}
			}
		});
	}

	void collect(Context context, NXReport.ICheckIPAddressHandler callback) {
		carrierCode = AppUtils.getSimOperatorCode(context);
		carrierName = AppUtils.getSimOperatorName2(context);
		connectionType = AppUtils.getNetworkType(context);

		requestIp(context, callback);
	}
}
