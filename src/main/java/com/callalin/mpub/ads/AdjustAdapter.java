package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * The game's events for the Adjust SDK (com.adjust.sdk.Adjust). NXAdsInstance uses it only when that
 * SDK's class is in the app and the key bundle switches it on. The SDK itself is outside code
 * that this build does not hold: the adapter does the key bundle's part (the event's id,
 * once-only events) and logs the event in place of the SDK's call.
 */
class AdjustAdapter {

	void init(Activity activity, boolean debug) {
		NXLog.d("Adjust init, debug: " + debug);
	}

	void onResume() {
		NXLog.d("Adjust onResume");
	}

	void setPushToken(Activity activity, String pushToken) {
		NXLog.d("Adjust push token set: " + (pushToken != null));
	}

	/**
	 * The event is logged only when the key bundle maps it to an Adjust event id.
	 */
	void trackingEvent(Activity activity, String orderId, double price, String currency, String eventName) {
		KeyBundleLoader loader = KeyBundleLoader.getDefaultInstance(activity);
		String eventId = loader.getEventIdForTrackEvent(Constants.ADJUST, eventName);
		// checkEventRunable is asked only when an id exists, so events with no id for this SDK
		// never reach it. Price is printed through %s, so 1.5 shows as "1.5" and 1.0E7 stays in
		// that form.
		if (eventId != null && loader.checkEventRunable(activity, eventName, Constants.ADJUST)) {
			NXLog.d(String.format("Adjust event %s (%s), order %s, %s %s", eventName, eventId, orderId, price, currency));
		}
	}
}
