/*
 * Holds the string constants shared by the ads package. These cover the preferences file and log
 * tag, the section and field names read from the JSON key bundle asset, and the event names. They
 * also cover the log message formats, the SDK class names that are probed by reflection, and three
 * encoded key strings that KeyBundleLoader turns into the numbers it uses to decrypt the APPS_
 * secrets.
 */
package com.callalin.mpub.ads;

class Constants {
	
	/**
	 * Log tag for the key bundle summary line that KeyBundleLoader writes with Log.i.
	 */
	static final String TAG = "NXAds";
	/**
	 * Private SharedPreferences file in which KeyBundleLoader stores one true flag per event that
	 * has already fired, keyed like ADJUST(INSTALL).
	 */
	static final String PREFERENCES = "NXADS";
	/**
	 * Shown in the key bundle log line and, in debug mode, in the startup toast.
	 */
	static final String VERSION = "39";
	
	/* ...Constants Begin */
	static final String USE_ADJUST = "useAdjust";
	static final String USE_TNK = "useTnk";
	static final String USE_ADWORDS = "useAdwords";
	static final String USE_FACEBOOK = "useFacebook";
	
	/* KeyBundle Value (Field) Name */
	static final String INFO_NAME = "NAME";
	static final String INFO_VERSION = "VERSION";
	static final String INFO_DATE = "DATE";
	
	/* KeyBundle Value (Field) Name */
	static final String ADJUST = "ADJUST";
	/**
	 * Top-level section names of the key bundle; the ADJUST section holds the APPS_ fields and the
	 * ADWORDS section holds CID.
	 */
	static final String TNK = "TNK";
	static final String ADWORDS = "ADWORDS";
	static final String FACEBOOK = "FACEBOOK";	
	
	/**
	 * Event names passed to the adapters; REPEAT is also the section listing events that may fire
	 * more than once.
	 */
	static final String INSTALL = "INSTALL";
	static final String OPEN = "OPEN";
	static final String REPEAT = "REPEAT";
	static final String PURCHASE = "PURCHASE";
	
	//******* AdJust ..begin ***
	static final String APP_SECRET_ID = "APPS_0";
	/**
	 * APPS_0 is parsed as a plain long, while APPS_1 to APPS_4 hold decimal numbers that are
	 * decrypted before parsing.
	 */
	static final String APP_SECRET_ONE = "APPS_1";
	static final String APP_SECRET_TWO = "APPS_2";
	static final String APP_SECRET_THREE = "APPS_3";
	static final String APP_SECRET_FOUR = "APPS_4";
	static final String TOKEN = "TOKEN";	
	//******* AdJust *.end ***	
	
	//******* AdWords ..begin ***
	
	// Conversion Tracking ID of ADWORDS
	static final String CID = "CID";	
	//******* AdWords *.end ***	
	
	//******* Key Bundle Field ..begin ***
	static final String INFO_KEY = "INFO";
	static final String USEFLAG = "USEFLAG";
	/**
	 * Each flag is "USE" plus an SDKGroup name, which is how NXAdsInstance builds its lookup key.
	 */
	static final String USEFLAG_USEADJUST = "USEADJUST";
	static final String USEFLAG_USETNK = "USETNK";
	static final String USEFLAG_USEADWORDS = "USEADWORDS";
	static final String USEFLAG_USEFACEBOOK = "USEFACEBOOK";	
	
	//******* Key Bundle Field ..end ***
	
	
	static final String DEBUG_MODE = "debugMode";
	
	static final String USER_ID = "userId";
	
	static final String UID = "uid";
	static final String NEXON_DEVICE_ID = "nexon_device_id";
	
	static final String DEBUG = "debug";
	static final String INFO = "info";
	static final String WARNING = "warning";
	static final String ERROR = "error";	
	/* ...Constants End */
	
	/* ...Exception Begin */
	static final String EXCEPTION_JSON_OBJECT_IS_NULL 
	= "Error because keyBundle jsonObject is null.";
	static final String EXCEPTION_JSON_OBJECT_LOADING 
	= "Error when loading (%s) jsonObject.";
	static final String EXCEPTION_JSON_OBJECT_LOADING_EVENT 
	= "Error when getting (%s) from (%s) jsonObject.";
	
	static final String EXCEPTION_GET_INTENT_DATA 
	= "Error while loading intent data";	
	
	static final String EXCEPTION_CLASS_NOT_FOUND 
	= "ClassNotFoundException: %s";
	
	static final String EXCEPTION_SDK_INIT_FAIL 
	= "(%s) sdk init fail.";
	
	static final String EXCEPTION_KEY_FILE_NOT_FOUND 
	= "(%s) file is not found.";	
	
	static final String EXCEPTION_KEY_FILE_LOADING 
	= "Error when keyBundle file loading. (%s)";
	/* ...Exception End */
	
	/* ...KeyBundle Begin */
	static final String KEY_BUNDLE = "AndroidKeyBundle";
	static final String KEY_BUNDLE_CHARSET = "UTF-8";
	/* ...KeyBundle End */
	
	/* ...SDK Full Qualified Class Name Begin */	
	static final String ADJUST_CLASS_NAME = "com.adjust.sdk.Adjust";
	/**
	 * A non-null Reflection.forName result for one of these names marks the matching SDKGroup as
	 * present.
	 */
	static final String TNK_CLASS_NAME = "com.tnkfactory.ad.TnkSession";
	static final String ADWORDS_CLASS_NAME = "com.google.ads.conversiontracking.AdWordsConversionReporter";
	static final String FACEBOOK_CLASS_NAME = "com.facebook.FacebookSdk";
	/*...SDK Full Qualified Class Name End*/
	
	static final String DKEY = "FAQyGxcUHBYWBCIWESIQHRQyFBcXFAQSFAQAExEiYRYUBAQTFgRhaF8=";
	/**
	 * getDecodedKey turns DKEY, this key and XKEY each into a string; the first two are then XORed
	 * with the third to give the decimal exponent and modulus.
	 */
	static final String NKEY = "FDJlGREUFB0WBBgaESImGxQyNhIUBDYTFDIAEhYyPhARMhwSESJhaF8=";
	static final String XKEY = "GxE+YRsBEC8YAQBmGhE+ZRsBDGUYARgsGAEAZRoRPmUbPwBlGhE+LV8=";
}
