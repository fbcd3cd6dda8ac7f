/*
 * Handles taps on notification action buttons in a background IntentService. onHandleIntent reads
 * the message and button info from the intent extras, and drops the tap if either is missing or
 * the action is NotDefined. Otherwise it sends a click log to the server and then runs the handler
 * for the button's action. The handlers launch the app, open a deep link, web link or app link in
 * a new task, or post an upstream request. Both server requests only write a debug log when they
 * complete.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.request.NXPToyUpstreamRequest;
import kr.co.callalin.npaccount.push.request.log.NXPToyPushLogRequest;

public class NXPNotificationService extends IntentService {

	/**
	 * The system instantiates the service through this no-argument constructor; the name labels
	 * the IntentService worker thread.
	 */
	public NXPNotificationService() {
		super("NXPNotificationService");
	}
	
	public NXPNotificationService(String name) {
		super(name);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		NXPNotificationMessage notificationMessage = null;
		NXPNotificationButtonInfo notiButtonInfo = null;
		
		// If unparcelling fails, the exception is logged and any value not yet read stays null, so
		// the null check below stops the tap.
		try {
			notificationMessage = intent.getParcelableExtra("NOTIFICATION_MESSAGE");
			notiButtonInfo = intent.getParcelableExtra("BUTTON_INFO");
		} catch (BadParcelableException e) {
			ToyLog.e("Catch BadParcelableException. message is : " + e.getMessage());
		}

		// The log is sent only for defined actions, and always before the action runs.
		if (notificationMessage != null && notiButtonInfo != null && notiButtonInfo.actionInfo != null) {
			if (notiButtonInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined) {
				return;
			}

			// 푸시 클릭 로그.
			sendActionClickLog(notificationMessage, notiButtonInfo);

			switch (notiButtonInfo.actionInfo.action) {
				case AppLaunch:
					handleAppLaunchAction(notificationMessage);
					break;
				case DeepLink:
					handleDeepLinkAction(notificationMessage, notiButtonInfo.actionInfo);
					break;
				case WebLink:
					handleWebLinkAction(notiButtonInfo.actionInfo);
					break;
				case AppLink:
					handleAppLinkAction(notiButtonInfo.actionInfo);
					break;
				case Upstream:
					handleUpstreamAction(notificationMessage, notiButtonInfo);
					break;
			}
		}
	}


	/**
	 * Builds the map for the click log. Fixed values are set for pushlogtype, localpushflag and
	 * pushsourcetype. Message fields are added only when non-empty, and platform only when it is
	 * positive.
	 */
	private void sendActionClickLog(NXPNotificationMessage notificationMessage, NXPNotificationButtonInfo notiButtonInfo) {
		Map<String, Object> pushLogInfoMap = new HashMap<String, Object>();
		pushLogInfoMap.put("pushlogtype", "1");

		if (NXStringUtil.isNotEmpty(notificationMessage.svcId)) {
			pushLogInfoMap.put("toyserviceid", notificationMessage.svcId);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.pushId)) {
			pushLogInfoMap.put("pushid", notificationMessage.pushId);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.metaString)) {
			pushLogInfoMap.put("meta", notificationMessage.metaString);
		}

		if (notificationMessage.platform > 0) {
			pushLogInfoMap.put("ostype", Integer.toString(notificationMessage.platform));
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.body)) {
			pushLogInfoMap.put("body", notificationMessage.body);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.subject)) {
			pushLogInfoMap.put("subject", notificationMessage.subject);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.bigContentText)) {
			pushLogInfoMap.put("bigcontenttext", notificationMessage.bigContentText);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.bigContentTitle)) {
			pushLogInfoMap.put("bigcontenttitle", notificationMessage.bigContentTitle);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.url)) {
			pushLogInfoMap.put("contenturl", notificationMessage.url);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.sound)) {
			pushLogInfoMap.put("push_sound", notificationMessage.sound);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.iconUrl)) {
			pushLogInfoMap.put("iconurl", notificationMessage.iconUrl);
		}

		if (NXStringUtil.isNotEmpty(notificationMessage.console)) {
			pushLogInfoMap.put("console", notificationMessage.console);
		}

		if (notificationMessage.bigPictureImageInfo != null && NXStringUtil.isNotEmpty(notificationMessage.bigPictureImageInfo.imgUrl)) {
			pushLogInfoMap.put("thumbnail", notificationMessage.bigPictureImageInfo.imgUrl);
		}

		// abgroup is stored as an Integer, unlike the numeric fields sent as strings, and only
		// decimal text is parsed.
		if (NXStringUtil.isDecimal(notificationMessage.abGroup)) {
			pushLogInfoMap.put("abgroup", Integer.parseInt(notificationMessage.abGroup));
		}

		// styleInfo must be non-null here; the caller has already checked actionInfo.
		pushLogInfoMap.put("contenttype", Integer.toString(notificationMessage.styleInfo.styleType.getType()));
		pushLogInfoMap.put("pushactiontype", Integer.toString(notiButtonInfo.actionInfo.action.getValue()));
		pushLogInfoMap.put("actionname", notiButtonInfo.name);
		pushLogInfoMap.put("localpushflag", "0");
		pushLogInfoMap.put("pushsourcetype", "toy");

		// The link and upstream cases fall through into AppLaunch, so every action listed here
		// reaches the request. Only those four cases add actionurl, and only DeepLink adds
		// actiontype.
		switch (notiButtonInfo.actionInfo.action) {
			case WebLink:
			case DeepLink:
			case AppLink:
			case Upstream:
				pushLogInfoMap.put("actionurl", notiButtonInfo.actionInfo.url);
			case AppLaunch:
				if (notiButtonInfo.actionInfo.action == NXPNotificationActionInfo.Action.DeepLink) {
					pushLogInfoMap.put("actiontype", notiButtonInfo.actionInfo.actionType.getType());
				}

				NXPToyPushLogRequest toyPushLogRequest = new NXPToyPushLogRequest(pushLogInfoMap , notificationMessage);
				NXToyRequestPostman.getInstance().postRequest(toyPushLogRequest, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						ToyLog.d("handle toyPushLog request was successful. response:" + result);
					}
				});
			break;
		}
	}

	/**
	 * Reopens the app the way a plain notification tap does, with the same click bundle under the
	 * remote-push key and the message as extras.
	 */
	private void handleAppLaunchAction(NXPNotificationMessage notificationMessage) {
		Intent packageIntent = NXPNotificationIntentBuilder.getLaunchingIntent(this);
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		packageIntent.putExtra(NXPNotificationBuilder.TOY_PUSH_CLICK_EVENT_EXTRA, getClickInformationBundle(notificationMessage));
		packageIntent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
		startActivity(packageIntent);
	}

	/**
	 * DeepLink and AppLink both open actionInfo.url through getOpenAppIntent.
	 */
	private void handleDeepLinkAction(NXPNotificationMessage notificationMessage, NXPNotificationActionInfo actionInfo) {
		Intent deepLinkIntent = NXPNotificationIntentBuilder.getOpenAppIntent(this, actionInfo.url);
		deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(deepLinkIntent);
	}


	private void handleWebLinkAction(NXPNotificationActionInfo actionInfo) {
		Intent webLinkIntent = NXPNotificationIntentBuilder.getOpenWebIntent(this, actionInfo.url);
		webLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(webLinkIntent);
	}

	private void handleAppLinkAction(NXPNotificationActionInfo actionInfo) {
		Intent appInfoIntent = NXPNotificationIntentBuilder.getOpenAppIntent(this, actionInfo.url);
		appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(appInfoIntent);
	}

	/**
	 * Sends the button and message to the server. Nothing is shown to the user, and the result is
	 * only logged.
	 */
	private void handleUpstreamAction(final NXPNotificationMessage notificationMessage, NXPNotificationButtonInfo notiButtonInfo) {
		NXPToyUpstreamRequest upstreamRequest = new NXPToyUpstreamRequest(notiButtonInfo , notificationMessage);	
		NXToyRequestPostman.getInstance().postRequest(upstreamRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				ToyLog.d("handleUpstreamAction request was successful. response:" + result);
			}
		});
	}
	
	/**
	 * Same keys and values as the bundle NXPNotificationBuilder attaches to its content intent, so
	 * the app receives one bundle shape for both kinds of tap.
	 */
	private Bundle getClickInformationBundle(NXPNotificationMessage notificationMessage) {
		Bundle clickInfoBundle = new Bundle();
		clickInfoBundle.putString("google.message_id", notificationMessage.messageId);
		clickInfoBundle.putString("pushId", notificationMessage.pushId);
		
		return clickInfoBundle;
	}
}
