/*
 * Routes app lifecycle calls and tracking calls to the per-SDK adapters that are enabled. An SDK
 * is dispatched only when its class was found by reflection and the key bundle's USEFLAG entry for
 * it is "true". The constructor must run before onCreate because it reads the debug property and
 * sets the SDKGroup exist flags that every dispatch checks. Adapters are created lazily and kept
 * in static fields, so all instances share them, along with the static user ID, device ID and
 * debug flag.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NXAdsInstance {

	/**
	 * onCreate sets this to the platform's ANDROID_ID, which replaces any value passed earlier to
	 * setUserID.
	 */
	static String userID;
	
	static String nexonDeviceID;
	
	/**
	 * Passed to each adapter's init, so changing it after onCreate does not reach adapters that
	 * are already initialised.
	 */
	static boolean debugMode;
	
	private static AdjustAdapter adjustAdapter;
	private static TnkAdapter tnkAdapter;
	private static AdwordsAdapter adwordsAdapter;
	private static FacebookAdapter facebookAdapter;
	
	/**
	 * Synchronized lazy creation keeps one adapter per SDK, even when callers race.
	 */
	private static synchronized AdjustAdapter getAdjustAdapter() {
		
		if(adjustAdapter == null) {
			
			adjustAdapter = new AdjustAdapter();
		}
		
		return adjustAdapter;
	}
	
	private static synchronized FacebookAdapter getFacebookAdapter() {
		
		if(facebookAdapter == null) {
			
			facebookAdapter = new FacebookAdapter();
		}
		
		return facebookAdapter;
	}
	
	private static synchronized AdwordsAdapter getAdwordsAdapter() {
		
		if(adwordsAdapter == null) {
			
			adwordsAdapter = new AdwordsAdapter();
		}
		
		return adwordsAdapter;
	}
	
	private static synchronized TnkAdapter getTnkAdapter() {
		
		if(tnkAdapter == null) {
			
			tnkAdapter = new TnkAdapter();
		}
		
		return tnkAdapter;
	}	
	
	/**
	 * Reads the system property debug.com.nexon.pub.ads through the hidden SystemProperties.get;
	 * any failure is swallowed and leaves debugMode as it was.
	 */
	NXAdsInstance() {
		
		try {
			String temp;
			Class clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getDeclaredMethod("get", String.class);
			temp = (String)method.invoke(null, "debug.com.nexon.pub.ads");
			debugMode = "true".equalsIgnoreCase(temp);
		} catch (Exception e) {
		}
				
		setUsedSDK();
	}
	
	void onCreate(final Activity activity) {
		
		userID = Settings.Secure.getString(activity.getContentResolver(), 
				Settings.Secure.ANDROID_ID);		
		
		// values() runs in declaration order, ADJUST, FACEBOOK, TNK, ADWORDS; "USE" + name gives
		// keys such as USEADJUST.
		for(final SDKGroup sdk : SDKGroup.values()) {
			
			if(sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name()) ) {				
				
				switch(sdk) {
				case ADJUST :
					
					getAdjustAdapter().init(activity, debugMode);
					
					break;
					
				case TNK :
					
					getTnkAdapter().init(activity, debugMode);	
					
					break;
					
				case ADWORDS:
					
					getAdwordsAdapter().init(activity, debugMode);
					
					break;
					
				case FACEBOOK:
					
					getFacebookAdapter().init(activity, debugMode);
					
					break;
					
				default :						
					
					break;
					
				}
			}
		}
						
		if(true == debugMode){
			// Posted to the UI thread so the toast shows even when onCreate is called from another
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity.getApplicationContext(), String.format("NXAds Debug Mode\nVersion %s", Constants.VERSION), Toast.LENGTH_LONG).show();
				}
			});
		}		
	}
	
	void onResume(Activity activity) {
		
		// Only the ADJUST adapter receives resume callbacks.
		if(SDKGroup.ADJUST.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + SDKGroup.ADJUST.name())) {				
			
			getAdjustAdapter().onResume();
		}
	}
	
	void trackingEvent(final Activity activity, final String eventName) {
		
		// For example, " install " becomes "INSTALL"; a null eventName throws a
		// NullPointerException before any adapter runs.
		final String eventNameUpper = eventName.toUpperCase(Locale.ENGLISH).trim();
		
			for(final SDKGroup sdk : SDKGroup.values()) {
				
				if(sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {				
					
					switch(sdk) {
					case ADJUST :
						
						// Plain events carry no order id, currency or price, so these are passed
						// as null, null and 0.
						getAdjustAdapter().trackingEvent(activity, null, 0, null, eventNameUpper);
						
						break;
						
					case TNK :
						
						getTnkAdapter().trackingEvent(activity, null, 0, null, eventNameUpper);	
						
						break;
						
					case FACEBOOK :
						
						getFacebookAdapter().trackingEvent(activity, null, 0, null, eventNameUpper);
						
						break;	
						
					case ADWORDS:
						
						getAdwordsAdapter().trackingEvent(activity, null, 0, null, eventNameUpper);
						
						break;
						
					default :						
						
						break;
						
					}
				}
			}
		}	
	
	/**
	 * Sends the same order data to each enabled adapter under the PURCHASE event name.
	 */
	void trackingPurchase(final Activity activity, final String orderId, final double price, final String currency) {
		
			for(final SDKGroup sdk : SDKGroup.values()) {
				
				if(sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {				
					
					switch(sdk) {
					case ADJUST :
						
						getAdjustAdapter().trackingEvent(activity, orderId, price, currency, Constants.PURCHASE);
						
						break;
						
					case TNK :
						
						getTnkAdapter().trackingEvent(activity, orderId, price, currency, Constants.PURCHASE);	
						
						break;
						
					case FACEBOOK :
						
						getFacebookAdapter().trackingEvent(activity, orderId, price, currency, Constants.PURCHASE);					
						
						break;	
						
					case ADWORDS:
						
						getAdwordsAdapter().trackingEvent(activity, orderId, price, currency, Constants.PURCHASE);				
						
						break;
						
					default :						
						
						break;
						
					}
				}
			}				
	}
		
	void setPushToken(Activity activity, String pushToken) {
		
			for(final SDKGroup sdk : SDKGroup.values()) {
				
				// Only the ADJUST adapter takes push tokens; the switch ignores the other groups.
				if(sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {				
					
					switch(sdk) {
					case ADJUST :
						
						getAdjustAdapter().setPushToken(activity, pushToken);
						
						break;															
						
					default :						
						
						break;
						
					}
				}
			}			
	}	
	
	/**
	 * A null argument keeps the previous value; otherwise the value is trimmed before it is
	 * stored.
	 */
	static void setUserID(String userID) {
		
		if(userID != null) {
			NXAdsInstance.userID = userID.trim();
		}
		
		NXLog.d("user ID Setting : " + NXAdsInstance.userID);
	}
	
	static void setNexonDeviceID(String nexonDeviceID) {
		
		if(nexonDeviceID != null) {
			NXAdsInstance.nexonDeviceID = nexonDeviceID.trim();
		}
		
		NXLog.d("Nexon Device ID Setting : " + NXAdsInstance.nexonDeviceID);
	}
	
	void setDebugMode(boolean mode) {
		
		NXAdsInstance.debugMode = mode;
	}
	
	/**
	 * Returns "isExistSDK", mapping each group name to its exist flag, and "keyBundle", holding
	 * the bundle as nested maps or null.
	 */
	Map getNXAdsInfo(Activity activity){
		
		Map infoMap = new HashMap();
		Map isExistMap = new HashMap();
		
		isExistMap.put(SDKGroup.ADJUST.name(), SDKGroup.ADJUST.isExist());
		isExistMap.put(SDKGroup.FACEBOOK.name(), SDKGroup.FACEBOOK.isExist());
		isExistMap.put(SDKGroup.ADWORDS.name(), SDKGroup.ADWORDS.isExist());
		isExistMap.put(SDKGroup.TNK.name(), SDKGroup.TNK.isExist());
		
		infoMap.put("isExistSDK", isExistMap);
		infoMap.put("keyBundle", KeyBundleLoader.getDefaultInstance(activity).getJsonKeyMap());
		
		return infoMap;
	}	
	
	public enum SDKGroup {	
		
		/**
		 * Every group starts with exist false; setUsedSDK flips it, and because enum constants are
		 * shared, it stays set for the whole process.
		 */
		ADJUST (Constants.ADJUST_CLASS_NAME, Reflection.forName(Constants.ADJUST_CLASS_NAME), false),
		FACEBOOK (Constants.FACEBOOK_CLASS_NAME, Reflection.forName(Constants.FACEBOOK_CLASS_NAME), false ),
		TNK (Constants.TNK_CLASS_NAME, Reflection.forName(Constants.TNK_CLASS_NAME), false),
		ADWORDS (Constants.ADWORDS_CLASS_NAME, Reflection.forName(Constants.ADWORDS_CLASS_NAME), false);
		
		private String className;
		private Class classObject;
		private boolean exist;

		SDKGroup(String className, Class classObject, boolean exist) {
			this.classObject = classObject;
			this.className = className;
			this.exist = exist;
		}
	     
	    public String getClassName() {
	        return className;
	    }
	     
	    public Class getClassObject() {
	        return classObject;
	    }
	    
	    public boolean isExist() {
	    	
	    	return exist;
	    }
	    
	    public void setExist(boolean exist) {
	    	
	    	this.exist = exist;
	    }	    
	}
	
	/**
	 * Marks a group present when Reflection.forName returns non-null for its class name; it never
	 * clears a flag.
	 */
	private void setUsedSDK() {
		
		if(Reflection.forName(SDKGroup.ADJUST.getClassName()) != null) {
			SDKGroup.ADJUST.setExist(true);
		}
		
		if(Reflection.forName(SDKGroup.TNK.getClassName()) != null) {
			SDKGroup.TNK.setExist(true);			
		}
		
		if(Reflection.forName(SDKGroup.ADWORDS.getClassName()) != null) {
			SDKGroup.ADWORDS.setExist(true);				
		}		
		
		if(Reflection.forName(SDKGroup.FACEBOOK.getClassName()) != null) {
			SDKGroup.FACEBOOK.setExist(true);				
		}
	}
}
