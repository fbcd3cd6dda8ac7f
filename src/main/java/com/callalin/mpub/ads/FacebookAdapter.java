package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * The game's events for the Facebook SDK (com.facebook.FacebookSdk). NXAdsInstance uses it only when that
 * SDK's class is in the app and the key bundle switches it on. The SDK itself is outside code
 * that this build does not hold: the adapter does the key bundle's part (the event's id,
 * once-only events) and logs the event in place of the SDK's call.
 */
class FacebookAdapter {

	void init(Activity activity, boolean debug) {
		NXLog.d("Facebook init, debug: " + debug);
	}

	/**
	 * The event is logged only when the key bundle holds a Facebook id for it and
	 * checkEventRunable allows it.
	 */
	void trackingEvent(Activity activity, String orderId, double price, String currency, String eventName) {
		KeyBundleLoader loader = KeyBundleLoader.getDefaultInstance(activity);
		String eventId = loader.getEventIdForTrackEvent(Constants.FACEBOOK, eventName);
		// checkEventRunable is skipped for events without an id, because of the short-circuit.
		if (eventId != null && loader.checkEventRunable(activity, eventName, Constants.FACEBOOK)) {
			NXLog.d(String.format("Facebook event %s (%s), order %s, %s %s", eventName, eventId, orderId, price, currency));
		}
	}
}
