/*
 * Reads the JSON key bundle from the app assets once and answers lookups against it. Callers use
 * these lookups for per-SDK use flags, event ids, the ADWORDS CID and the five ADJUST app numbers.
 * The parsed JSON sits in a static field filled by the constructor, so every method depends on
 * getDefaultInstance having run first. checkEventRunable combines the REPEAT section with
 * SharedPreferences flags so that non-repeatable events pass only once per install.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyBundleLoader {
	
	// For Singleton Instance keyBundle file
	private static KeyBundleLoader defaultInstance = null;
		
	// keyBundle contents
	private static JSONObject jsonObj;
	
	private KeyBundleLoader(Activity activity) {
		
		if(!loadKeyBundle(activity))
		{
			NXLog.e("Fail to Load KEy Bundle File!! Please Add key bundle file in Assets DIr// or Please Use right Keybundle file.");
		}
	}	
	
	/**
	 * Lazy singleton; the activity is used only by the first call, and later calls ignore it.
	 */
	static synchronized KeyBundleLoader getDefaultInstance(Activity activity) {
		
		if(defaultInstance == null) {
			defaultInstance = new KeyBundleLoader(activity);
		}
		
		return defaultInstance;
	}
	
	/**
	 * Returns the whole asset decoded as UTF-8, or null after logging when opening or reading
	 * throws an IOException.
	 */
	private String loadJsonAsset(Activity activity) {
		
	    String json;   
	    
	    try { 
	        InputStream is = activity.getAssets().open(Constants.KEY_BUNDLE);    
	        
	        int size = is.available();      
	        
	        byte[] buffer = new byte[size];     
	        
	        is.read(buffer);    
	        
	        json = new String(buffer, Constants.KEY_BUNDLE_CHARSET);
	        
	        is.close();       
	        
	    } catch (IOException e) {    
	    	
	        NXLog.e(String.format(Constants.EXCEPTION_KEY_FILE_NOT_FOUND, Constants.KEY_BUNDLE));
	        return null;    
	        
	    }  
	    
	    return json;
	}	
	
	/**
	 * Parses the asset and logs the SDK version with the INFO name, version and date; any
	 * exception during parsing or logging is logged and yields false.
	 */
	private boolean loadKeyBundle(Activity activity) {
		
		try {	
			
			jsonObj = new JSONObject(loadJsonAsset(activity));
			
			if (jsonObj != null) {
													
				Log.i(
						Constants.TAG, 
						String.format(
								"NXAds SDK Version : %s\n"
								+ "NXAds KeyBundle Information - "
								+ "Name: %s, "
								+ "version: %s, "
								+ "date: %s", 
								
								Constants.VERSION,
								getEventIdForTrackEvent (	                	
										Constants.INFO_KEY, 
										Constants.INFO_NAME),
										getEventIdForTrackEvent (	                	
												Constants.INFO_KEY, 
												Constants.INFO_VERSION),
												getEventIdForTrackEvent (	                	
														Constants.INFO_KEY, 
														Constants.INFO_DATE))
						);
				
				NXLog.d(jsonObj.toString(2));
				
				return true;
				
			} else {
				return false;
			}			
			
		} catch (Exception e) {
			
			NXLog.e(String.format(Constants.EXCEPTION_KEY_FILE_LOADING,	"loadKeyBundle"));
			return false;
		}
	}
	
	/**
	 * Boolean.valueOf is true only for a case-insensitive "true", so a missing flag, which comes
	 * back as null, counts as not used.
	 */
	boolean isSDKUse(String type) {
		
		return Boolean.valueOf(getEventIdForTrackEvent(Constants.USEFLAG, type));
	}
	
	boolean isUseAdjust() {
		
		return Boolean.valueOf(getEventIdForTrackEvent(Constants.USEFLAG, Constants.USEFLAG_USEADJUST));
	}
	
	boolean isUseTnk() {
		
		return Boolean.valueOf(getEventIdForTrackEvent(Constants.USEFLAG, Constants.USEFLAG_USETNK));
	}
	
	boolean isUseFacebook () {
		
		return Boolean.valueOf(getEventIdForTrackEvent(Constants.USEFLAG, Constants.USEFLAG_USEFACEBOOK));
	}
	
	boolean isUseAdwords () {
		
		return Boolean.valueOf(getEventIdForTrackEvent(Constants.USEFLAG, Constants.USEFLAG_USEADWORDS));
	}
	
	/**
	 * With sdkGroup "ADJUST" and eventId "INSTALL", the key is ADJUST(INSTALL): if REPEAT.INSTALL
	 * is "true", the method always returns true and writes nothing. Otherwise the first call
	 * stores the flag and returns true, and every later call returns false.
	 */
	boolean checkEventRunable(Context context, String eventId, String sdkGroup) {
		
		if(Boolean.valueOf(getEventIdForTrackEvent(Constants.REPEAT, eventId))) {
			
			return true;
			
		} else if(checkDuplication(
				context, String.format("%s(%s)", sdkGroup, eventId))) {
			
			NXLog.w(String.format(
					"%s event is not allowed duplication.", 
					String.format("%s(%s)", sdkGroup, eventId)));
			
			return false;
					
		} else {
			
			// commit writes synchronously, so the flag is on disk before the caller fires the
			// event.
			writeDuplication(
					context, 
					String.format("%s(%s)", sdkGroup, eventId));
			
			return true;
		}
	}
	
	private boolean checkDuplication(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences(Constants.PREFERENCES, Activity.MODE_PRIVATE);
		return sp.getBoolean(key, false);
		
	}

	private void writeDuplication(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences(Constants.PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}
	
	/**
	 * Looks up section.field and returns the field as a string. A missing field in REPEAT gives
	 * "false", so the event is treated as one-shot. A missing OPEN gives null without logging, and
	 * any other miss logs and gives null.
	 */
	String getEventIdForTrackEvent(String jsonObjName, String eventName) {
		
		try {
			if (jsonObj != null) {
				
				if(jsonObj.has(jsonObjName)) {  
					
					JSONObject jsonObj_item = jsonObj.getJSONObject(jsonObjName);
					
					if(jsonObjName.equals(Constants.REPEAT)) {
						
						if(jsonObj_item.has(eventName)) {
							
							return jsonObj_item.getString(eventName);
						}
						else {
							
							return "false";
						}							
					}
					else {
						
						if(jsonObj_item.has(eventName)) {
																	
							return jsonObj_item.getString(eventName);  
						} 
						else if(eventName.equals(Constants.OPEN)) {
							
							return null;
						} else {
							
							NXLog.e(String.format(
									Constants.EXCEPTION_JSON_OBJECT_LOADING_EVENT, 
									eventName
									, jsonObjName));
							return null;
						}							
					}									
				} else {
					
					NXLog.e(String.format(Constants.EXCEPTION_JSON_OBJECT_LOADING, jsonObjName));
					return null;
				}			
			} else {
				
				NXLog.e(Constants.EXCEPTION_JSON_OBJECT_IS_NULL);
				return null;
			}
		} catch (Exception e) {
			
			NXLog.e(Log.getStackTraceString(e));
			return null;
		}
	}
	/**
	 * Same lookup as getEventIdForTrackEvent, fixed to ADWORDS.CID, returning null after logging
	 * when either level is missing.
	 */
	String getCIDForTrackEvent() {
		
		try {
			if (jsonObj != null) {
				
				if(jsonObj.has(Constants.ADWORDS)) {
					
					JSONObject jsonObj_item = jsonObj.getJSONObject(Constants.ADWORDS);
					
					if(jsonObj_item.has(Constants.CID)) {
												
						return jsonObj_item.getString(Constants.CID);
					} else {
						
						NXLog.e(String.format(Constants.EXCEPTION_JSON_OBJECT_LOADING_EVENT, Constants.CID, Constants.ADWORDS));
						return null;
					}									
				} else {
					
					NXLog.e(String.format(Constants.EXCEPTION_JSON_OBJECT_LOADING, Constants.ADWORDS));
					return null;
				}			
			} else {
				
				NXLog.e(Constants.EXCEPTION_JSON_OBJECT_IS_NULL);
				return null;
			}
		} catch (Exception e) {
			
			NXLog.e(Log.getStackTraceString(e));
			return null;
		}
	}
	
	/**
	 * Returns the whole bundle as nested maps for diagnostics, or null if nothing was loaded.
	 */
	Map getJsonKeyMap(){
		
		if(jsonObj!=null) {
			try {
				return toMap(jsonObj);
			} catch (JSONException e) {				
				
				NXLog.e("JSONException");
				
				return null;				
			}
		}
		else
			return null;
	}	

	/**
	 * Recurses through fromJson, so nested objects become maps as well.
	 */
	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
	 	
	    Map<String, Object> map = new HashMap<String, Object>();
  
	    Iterator<String> keysItr = object.keys();
	    
	    while(keysItr.hasNext()) {
	
	        String key = keysItr.next();
	
	        Object value = object.get(key);
  
	 
	        value = fromJson(value);
	        
	        map.put(key, value);
	    }
	    
	    return map;
	}
	
	/**
	 * JSONObject.NULL becomes Java null and nested objects become maps; arrays and primitives are
	 * returned as they came.
	 */
	private static Object fromJson(Object json) throws JSONException {

	    if (json == JSONObject.NULL) {

	        return null;
	        
	    } else if(json instanceof JSONObject) {
	    	
	        return toMap((JSONObject) json);
	        
	    } else {
	    	
	        return json;
        }
	}
	
	/**
	 * On success, returns five longs in order: APPS_0 parsed directly, then APPS_1 to APPS_4
	 * decrypted, each 0 when absent or invalid. It returns null when there is no bundle, no ADJUST
	 * section or no APPS_0.
	 */
	List<Long> getAppInfo() {		
			
		try { 
			
			if (jsonObj != null) {
				
				if(jsonObj.has(Constants.ADJUST)) {
					
					List<Long> appInfo = new ArrayList<Long>();

					JSONObject adjustJsonObj = jsonObj.getJSONObject(Constants.ADJUST);										
										
					String d = getDecodedKey(Constants.DKEY);
					String n = getDecodedKey(Constants.NKEY);					
					String x = getDecodedKey(Constants.XKEY);					
					
					// XORing the decoded DKEY and NKEY with the decoded XKEY yields decimal
					// strings; a non-decimal result throws, the outer catch handles it, and the
					// method returns null.
					String p = getRivestKey(d, x);
					
					String q = getRivestKey(n, x);					
					
					BigInteger bigD = new BigInteger(p);
					
					BigInteger bigN = new BigInteger(q);					
					
					// An unparsable APPS_0 throws NumberFormatException into the outer catch, so
					// the whole list becomes null rather than holding a 0 entry.
					if (adjustJsonObj.has(Constants.APP_SECRET_ID)) {		
						
						appInfo.add(Long.parseLong(adjustJsonObj.getString(Constants.APP_SECRET_ID)));
						appInfo.add(decryptJsonObjectToSecret(adjustJsonObj, Constants.APP_SECRET_ONE, bigD, bigN));
						appInfo.add(decryptJsonObjectToSecret(adjustJsonObj, Constants.APP_SECRET_TWO, bigD, bigN));
						appInfo.add(decryptJsonObjectToSecret(adjustJsonObj, Constants.APP_SECRET_THREE, bigD, bigN));
						appInfo.add(decryptJsonObjectToSecret(adjustJsonObj, Constants.APP_SECRET_FOUR, bigD, bigN));
						
						
						return appInfo;
						
					} else {
						
						return null;
					}
				} else {
					
					return null;
				}	
		
			} else {
				
				return null;
			}
		} catch (Exception e) {
			
			NXLog.e(Log.getStackTraceString(e));
			return null;
		}
	}
	
	/**
	 * Computes secret^d mod n, reads the big-endian bytes of the result as text in the default
	 * charset, and parses that text. Example: a result of 0x3132 gives bytes 0x31 0x32, the text
	 * "12", and the value 12. An ArithmeticException from modPow is not caught here and reaches
	 * getAppInfo's catch.
	 */
	private Long decryptJsonObjectToSecret(JSONObject jsonObj, String jsonId, BigInteger bigD, BigInteger bigN) {
		
		try {
			if(jsonObj.has(jsonId)) {
				
				BigInteger bigSecret = new BigInteger(jsonObj.getString(jsonId));
				BigInteger bigDecryptedSecret = decrypt (bigSecret, bigD, bigN);				
				
				return Long.parseLong(new String(bigDecryptedSecret.toByteArray()));
				
			} else {
				
				return (long) 0;
			}
		} catch (JSONException e) {
			
			NXLog.e(Log.getStackTraceString(e));
			return (long) 0;
		} catch (NumberFormatException e) {
			
			NXLog.e("Adjust Secret key is INVALID. please check the AndroidKeyBundle file.");
			return (long) 0;
		} 
				
	}
	
	private BigInteger decrypt(BigInteger decoded, BigInteger exponent, BigInteger module) {

		BigInteger result;

		result = decoded.modPow(exponent, module);

		return result;
	}
	
	/**
	 * Character-wise XOR truncated to the shorter input; for example, "AB" with two spaces (0x20)
	 * gives "ab".
	 */
	private String getRivestKey(String key, String hidden) {
			
		StringBuilder builder = new StringBuilder();
		
		for ( int i = 0; i < key.length() && i < hidden.length(); i++ )
		{
		    char ch = (char) (key.charAt(i) ^ hidden.charAt(i));
		    builder.append(ch);
		}
		
		return builder.toString();
	}	
	
	/**
	 * Base64-decodes the input, XORs every byte with 0x55 and Base64-decodes the result again. XOR
	 * is its own inverse, so the byte step simply undoes a matching XOR.
	 */
	private String getDecodedKey(String originalKey) {
		
		String newKey = "";
		
		newKey = new String(Base64.decode(originalKey, Base64.DEFAULT));
		
		byte[] array = newKey.getBytes();
		for(int i=0; i<array.length; i++)		
		{			
			array[i] =(byte) ( (array[i] & 0xFF) ^ 0x55);
		}
		newKey = new String(array);
		
		return new String(Base64.decode(newKey, Base64.DEFAULT));		
	}		
}
