/*
 * Keeps the app's SharedPreferences access behind one lazily created shared instance. Each method
 * opens its own named file, reads or writes one key, and writes with commit, so the value is on
 * disk when the call returns. The completeFlag file it writes is the one RewardListAdapter reads
 * to grey out finished campaigns. The checkCPIList file holds one JSON record per package name,
 * which popCpiCheck returns and then removes.
 */
package com.igaworks.adpopcorn.activity.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adpopcorn.cores.common.AdPopcornLog;

import org.json.JSONObject;

public class SharedPreferenceHelper {

	/**
	 * Created on the first getInstance call. The constructor is public, so other instances can
	 * exist, but they all read and write the same files.
	 */
	private static SharedPreferenceHelper _this = null;
	private final String LOG_TAG = "SharedPreferenceHelper";
	
	private final String latestCKeyPrefName = "latestCKey";
	private final String latestParticipateKeyName = "latestParticipateCKey";
	private final String completeFlagPrefName = "completeFlag";
	private final String guideKeyName = "guideKey";
	private final String checkCpiListPrefName = "checkCPIList";
	
	public SharedPreferenceHelper(){
		
	}
	
	public static SharedPreferenceHelper getInstance(){
		if(_this == null){
			_this = new SharedPreferenceHelper();
		}
		
		return _this;
	}
	
	
	public String getLatestParticipateKey(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				latestCKeyPrefName, Context.MODE_PRIVATE);
		// Read from the latestCKey file. Returns an empty string when no key has been saved.
		return pref.getString(latestParticipateKeyName, "");
	}
	
	public String getParameter(Context context, String key, String defaultValue){
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}
	
	public void setLatestParticipateKey(Context context, String ckey) {
		SharedPreferences sp = context.getSharedPreferences(
				latestCKeyPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(latestParticipateKeyName,
				ckey);
		editor.commit();
	}
	
	/**
	 * Stores a JSON record of the four values under the package name, replacing any earlier record
	 * for that package. Any exception is swallowed, in which case nothing is saved and the caller
	 * is not told.
	 */
	public void saveCpiCheck(Context context, String pname, String authkey, String sign, String campaignKey) {

		try {
			AdPopcornLog.log(context, LOG_TAG, "savedCPICheckAppName = " + pname,
					3);
			SharedPreferences sp = context.getSharedPreferences(checkCpiListPrefName,
					Context.MODE_PRIVATE);
			JSONObject appCheckContent = new JSONObject();
			appCheckContent.put("packageName", pname);
			appCheckContent.put("authkey", authkey);
			appCheckContent.put("sign", sign);
			appCheckContent.put("campaignkey", campaignKey);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(pname, appCheckContent.toString());
			editor.commit();
		} catch (Exception e) {

		}

	}
	
	public boolean getParameterBoolean(Context context, String key, boolean defaultValue){
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}
	
	public void setCompleteFlag(Context context, String key) {
		// Null or empty keys are ignored. Only true is ever written here; removeCompleteFlag
		// deletes the key instead of writing false.
		if (key != null && key.length() > 0) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					completeFlagPrefName, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
	}

	public void setParameter(Context context, String key, String value){
		SharedPreferences.Editor editor = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setParameterBoolean(Context context, String key, boolean value){
		SharedPreferences.Editor editor = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
		
	
	/**
	 * Returns true until clearGuideFlag has written false. The file and the key share the same
	 * name.
	 */
	public boolean isGuideShown(Context context) {
		SharedPreferences pref = context.getSharedPreferences(guideKeyName, Context.MODE_PRIVATE);
		return pref.getBoolean(guideKeyName, true);
	}
	
	public void clearGuideFlag(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(guideKeyName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(guideKeyName, false);
		editor.commit();
	}
	
	public void removeCompleteFlag(Context context, String key) {
		if (key != null && key.length() > 0) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					completeFlagPrefName, Context.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.commit();
		}

	}

	/**
	 * Returns the stored JSON string, or an empty string when nothing is saved for pname. The
	 * entry is removed only when it parses and contains packageName, so a string that fails to
	 * parse is still returned but stays stored.
	 */
	public String popCpiCheck(Context context, String pname) {
		String appCheckContent = "";

		try {
			SharedPreferences sp = context.getSharedPreferences(checkCpiListPrefName,
					Context.MODE_PRIVATE);
			appCheckContent = sp.getString(pname, "");
			if (null != appCheckContent && appCheckContent.length() > 0) {
				JSONObject obj = new JSONObject(appCheckContent);
				if (obj.has("packageName")) {

					SharedPreferences.Editor editor = sp.edit();
					editor.remove(pname);
					editor.commit();

				}

			}

		} catch (Exception e) {

		}

		return appCheckContent;
	}
	
}
