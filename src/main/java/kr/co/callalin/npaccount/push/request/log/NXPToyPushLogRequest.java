/*
 * Builds a POST request that sends one push-log event as JSON to the analytics region host. Each
 * constructor calls createBodyArguments first, which sets the method, URL and Content-Type header
 * and returns an empty map. It then fills the identity fields, either from a notification message
 * or from an npsn plus stored and locale values. Last, setRemainedArguments adds the service id,
 * timestamp and type, nests the caller's logBody, serializes the map and sets the result class.
 * The body bytes are set once at that last step, so any field put into the map after it would
 * never be sent.
 */
package kr.co.callalin.npaccount.push.request.log;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPToyPushLogRequest extends NXToyRequest {
	private static final String KEY_POST_NXLOG_REQUEST_API_SCHEME = "https";
	private static final String KEY_POST_NXLOG_REQUEST_END_POINT = "client.all";
	private static final String KEY_POST_NXLOG_REQUEST_API_URL_FORMAT = "%s://%s/%s";
	
	private static final String KEY_NXLOG_PUSH_LOG_CREATE_DATE = "createdate";
	private static final String KEY_NXLOG_PUSH_LOG_SERVICE_ID = "serviceid";
	private static final String KEY_NXLOG_PUSH_LOG_MID = "mid";
	private static final String KEY_NXLOG_PUSH_LOG_NPSN = "npsn";
	private static final String KEY_NXLOG_PUSH_LOG_COUNTRY_NAME = "countryname";
	private static final String KEY_NXLOG_PUSH_LOG_TYPE = "type";
	/**
	 * This value is used twice: as the value of the type field and as the key that holds logBody,
	 * so the JSON looks like {"type":"TOY_PushLog","TOY_PushLog":{...logBody...}, ...}.
	 */
	private static final String KEY_NXLOG_PUSH_LOG_TYPE_PUSH = "TOY_PushLog";
	
	private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
	private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";
	
	/**
	 * Used when a notification message is at hand; a null message leaves mid, npsn and countryname
	 * out of the body entirely.
	 */
	public NXPToyPushLogRequest(Map<String, Object> logBody, NXPNotificationMessage message){
		HashMap<String, Object> mergedBodyArguments = createBodyArguments();
		putArgumentsByMessage(mergedBodyArguments, message);
		setRemainedArguments(logBody, mergedBodyArguments);
	}
	
	/**
	 * Used without a message: npsn is added only when positive, while mid and countryname are
	 * always filled from stored and locale values.
	 */
	public NXPToyPushLogRequest(Map<String, Object> logBody, long npsn){
		HashMap<String, Object> mergedBodyArguments = createBodyArguments();
		putArgumentsByNPSN(mergedBodyArguments, npsn);
		setRemainedArguments(logBody, mergedBodyArguments);
	}
	
	private HashMap<String, Object> createBodyArguments(){
		super.setMethod(NXToyRequestMethod.POST);
		// A region host that names its scheme ("http://host:port", as the analytics engine takes it)
		// keeps it.
		String regionHost = getRegionHostString();
		super.setHttpURLWithoutPath(regionHost.contains("://")
				? regionHost + "/" + KEY_POST_NXLOG_REQUEST_END_POINT
				: String.format(KEY_POST_NXLOG_REQUEST_API_URL_FORMAT, KEY_POST_NXLOG_REQUEST_API_SCHEME, regionHost, KEY_POST_NXLOG_REQUEST_END_POINT));
		
		Map<String, String> headerMap = new ArrayMap<String, String>();
		headerMap.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
		super.putMessageHeader(headerMap);
		
		// The URL and header are already on the request, so the caller only fills this empty map.
		return new HashMap<String, Object>();
	}

	private String getRegionHostString(){
		return NXPApplicationConfigManager.getInstance().getAnalyticsRegionHost();
	}
	
	private String getAnalyticsServiceIDString(){
		return NXPApplicationConfigManager.getInstance().getAnalyticsServiceID();
	}
	
	private void putArgumentsByMessage(Map<String, Object> arguments, NXPNotificationMessage message){
		if(message == null){
			return;
		}
		
		// Each field is copied only when the message's string is non-empty, so blank values are
		// left out of the body rather than sent as empty strings.
		if(NXStringUtil.isNotEmpty(message.udid)){
			arguments.put(KEY_NXLOG_PUSH_LOG_MID, message.udid);
		}
		
		if(NXStringUtil.isNotEmpty(message.npsn)){
			arguments.put(KEY_NXLOG_PUSH_LOG_NPSN, message.npsn);
		}
		
		if(NXStringUtil.isNotEmpty(message.countryCode)){
			// countryCode must be a numeric string: it is parsed to an int and mapped to an
			// NXLocale country whose code is stored. A non-numeric value makes Integer.parseInt
			// throw NumberFormatException out of the constructor.
			arguments.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXLocale.getCountryFromCodeNumber(Integer.parseInt(message.countryCode)).getCountryCode());
		}
	}

	private void putArgumentsByNPSN(Map<String, Object> arguments, long npsn){
		// Zero or a negative npsn is treated as absent. The value is sent as a string, like the
		// npsn string on the message path.
		if(npsn > 0){
			arguments.put(KEY_NXLOG_PUSH_LOG_NPSN, String.valueOf(npsn));
		}
		arguments.put(KEY_NXLOG_PUSH_LOG_MID, NXToyCommonPreferenceController.getInstance().getUUID2());
		// The country comes from NXToyLocaleManager when it has an instance. Otherwise the country
		// of the device's default Locale is looked up through NXLocale.
		if(NXToyLocaleManager.getInstance() != null){
			arguments.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXToyLocaleManager.getInstance().getCountry().getCountryCode());	
		}else{
			arguments.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode());
		}
	}
	
	private void setRemainedArguments(Map<String, Object> logBody, Map<String, Object> mergedBodyArguments){
		// serviceid is sent only when the config manager returns a non-empty value; the value is
		// read from the config manager twice.
		if(NXStringUtil.isNotEmpty(getAnalyticsServiceIDString())){
			mergedBodyArguments.put(KEY_NXLOG_PUSH_LOG_SERVICE_ID, getAnalyticsServiceIDString());
		}
		// The pattern's trailing 'Z' is a quoted literal character, not a time-zone field, so the
		// string always ends in Z whatever offset the formatted time has.
		mergedBodyArguments.put(KEY_NXLOG_PUSH_LOG_CREATE_DATE, NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0));
		mergedBodyArguments.put(KEY_NXLOG_PUSH_LOG_TYPE, KEY_NXLOG_PUSH_LOG_TYPE_PUSH);
		mergedBodyArguments.put(KEY_NXLOG_PUSH_LOG_TYPE_PUSH, logBody);
		
		// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
		super.setMessageBody(NXJsonUtil.toJsonString(mergedBodyArguments).getBytes());
		super.setResultClass(NXToyResult.class);
	}
}
