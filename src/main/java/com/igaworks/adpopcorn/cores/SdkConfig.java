/*
 * Holds the offer SDK's request settings and device state and turns them into a key=value query
 * string for offer requests. The constructor marks the instance uninitialized and starts an
 * InitThread with itself and the context. Setters and putParam store the app key, user serial,
 * vendor and extra parameters. On each call, buildQuery reads stored age, gender and ad id from
 * the "adpopcorn_parameter" preferences, along with display, locale, carrier and accounts, and
 * joins them with "&"; buildPageParams, buildCampaignParams and encodeQuery add to that string and
 * Base64-encode it. The signature field stays empty until updateSignature has run.
 */
package com.igaworks.adpopcorn.cores;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.adpopcorn.cores.common.DeviceUtils;
import com.igaworks.adpopcorn.cores.common.StatusFormatter;
import com.igaworks.adpopcorn.cores.checker.OptOutChecker;
import com.igaworks.adpopcorn.interfaces.CommonListener;
import com.igaworks.dao.IgawSignatureManager;
import com.igaworks.util.IgawBase64;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SdkConfig implements CommonListener{

	private String sdkVersion          = APUpdateLog.SDK_VERSION;
	private String offersUrl           = null;
	private String appKey              = null;
	private String hashKey             = null;
	private String testCountry         = "";
	private String vendorOverride      = "";

	private int    requestSeq          = 0;
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private final int cacheTimeout     = 60 * 60 * 1000;

	private String userSerial          = null;

	private String model          = "";
	private String carrier        = "";
	private String osVersion      = "";
	private String vendor         = "";
	private String age            = "";
	private String gender         = "";
	private String accounts       = "";
	private String network        = null;
	private float  utcOffset;
	
	/**
	 * adId and optOutEnabled are package-private, so classes in this package can set them
	 * directly; an empty adId makes buildQuery fall back to the stored preference.
	 */
	String adId               = "";
	boolean optOutEnabled     = true;
	private String signature  = "";

	private boolean useAccount       = true;
	private boolean hasTstore        = false;
	private boolean enabled          = false;
	private boolean initialized      = false;
	private boolean signatureValid   = false;
	private boolean blocked          = false; 

	/**
	 * Raw map of caller-supplied parameters; buildQuery appends every entry in HashMap iteration
	 * order, which is unspecified.
	 */
	private Map extraParams   = new HashMap();

	private final String vmConfigPackage   = "com.androVM.vmconfig";
	private final String cyanogenPackage   = "com.cyanogenmod.filemanager";
	private final String genymotionPackage = "com.google.android.launcher.layouts.genymotion";
	private final String onemobilePackage  = "me.onemobile.android";
	private final String popStorePackage   = "com.pop.store";

	private final String mediaKeyParam     = "media_key";
	private final String usnParam          = "usn";
	private final String reqseqParam       = "reqseq";
	private final String ptypeParam        = "ptype";
	private final String heightParam       = "height";
	private final String widthParam        = "width";
	private final String languageParam     = "language";
	private final String countryParam      = "country";
	private final String networkParam      = "network";
	private final String versionParam      = "version";
	private final String modelParam        = "model";
	private final String carrierParam      = "carrier";
	private final String acntParam         = "acnt";
	private final String useAcntParam      = "use_acnt";
	private final String utcOffsetParam    = "utc_offset";
	private final String vendorParam       = "vendor";
	private final String osParam           = "os";
	private final String hasTstoreParam    = "has_tstore";
	private final String googleAdIdParam   = "google_ad_id";
	private final String optOutParam       = "android_opt_out_enabled";
	private final String signatureParam    = "signature";
	private final String ageParam          = "age";
	private final String genderParam       = "gender";

	public SdkConfig(Context context)
	{
		setInitialized(false);
		// InitThread runs on its own thread, so the constructor returns before that work finishes;
		// initialized stays false until setInitialized(true) is called.
		new InitThread(this, context).start();
	}

	/**
	 * Returns the cached pipe-joined account list once it is non-empty. Otherwise it rebuilds the
	 * list from the account manager when GET_ACCOUNTS is granted. Two accounts give
	 * "enc(a)|enc(b)", each name passed through DeviceUtils.encode. Exceptions are swallowed, and
	 * whatever was built so far is returned.
	 */
	private String loadAccounts(Context context)
	{
		try {
			if(this.accounts != null && this.accounts.length()>0){
				useAccount = true;
				return this.accounts; 
			}
			this.accounts = "";
			useAccount = true;
			int perm;
			// API 23 and later use Context.checkSelfPermission; older releases ask the
			// PackageManager about this package.
			if(Build.VERSION.SDK_INT >= 23){
				perm = context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
			}
			else{
				String permission = Manifest.permission.GET_ACCOUNTS;
				perm = context.getPackageManager().checkPermission(permission, context.getPackageName());	
			}
			if (perm == PackageManager.PERMISSION_GRANTED) {
				AdPopcornLog.log(context, "IGAW_QA", "GET_ACCOUNTS PERMISSION_GRANTED", 3);
				AccountManager manager = AccountManager.get(context);
				Account[] accounts = manager.getAccountsByType("com.google");
				int size = accounts.length;
				for (int i = 0; i < size; i++) {
					if (i > 0) this.accounts += "|";
					this.accounts += DeviceUtils.encode(accounts[i].name);
				}
			}
			else{
				AdPopcornLog.log(context, "IGAW_QA", "GET_ACCOUNTS PERMISSION_DENIED", 3);
				int exceptionPermission = AdPopcornCore.getInstance(context).getPermissionList();
				// (x & 1) >= 1 holds exactly when the low bit is set: 5 gives 1 (true), 4 gives 0
				// (false). When it holds, the query reports use_acnt=false.
				if((exceptionPermission & 0x00000001) >= 0x00000001){
					AdPopcornLog.log(context, "IGAW_QA", "exceptionPermissionList has GET_ACCOUNT", 3);
					useAccount = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.accounts;
	}

	// Detects packages typical of emulators or virtual environments
	private boolean hasVirtualApp(Context context)
	{
		PackageManager pm = context.getPackageManager();

		boolean hasVirtualApp = false;

		// getApplicationInfo throws when the package is not installed, so reaching the next line
		// means it is present; each later probe runs only while nothing has been found.
		try {
			pm.getApplicationInfo(vmConfigPackage, 0);
			hasVirtualApp = true;
		} catch(Exception e) {
		}

		if (hasVirtualApp == false) {
			try {
				pm.getApplicationInfo(cyanogenPackage, 0);
				hasVirtualApp = true;
			} catch(Exception e) {
			}
		}

		if (hasVirtualApp == false) {
			try {
				pm.getApplicationInfo(genymotionPackage, 0);
				hasVirtualApp = true;
			} catch(Exception e) {
			}
		}

		if (hasVirtualApp == false) {
			try {
				pm.getApplicationInfo(onemobilePackage, 0);
				hasVirtualApp = true;
			} catch(Exception e) {
			}
		}

		if (hasVirtualApp == false) {
			try {
				pm.getApplicationInfo(popStorePackage, 0);
				hasVirtualApp = true;
			} catch(Exception e) {
			}
		}

		return hasVirtualApp;
	}

	private float computeUtcOffset()
	{
		utcOffset = 0;

		try {
			Calendar cal = Calendar.getInstance();
			// getRawOffset ignores daylight saving; +9h is 32,400,000 / 3,600,000 = 9.0, and a
			// half-hour zone gives values such as 5.5.
			utcOffset = (float)cal.getTimeZone().getRawOffset() / (60 * 60 * 1000.0f);
		} catch (Exception e){
			e.printStackTrace();
		}

		return utcOffset;
	}

	public String getAge(Context context){
		// Reads "adpopcorn_sdk_age" with an empty default and caches it in this.age, which
		// buildQuery then checks.
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		String age = sp.getString("adpopcorn_sdk_age", "");
		this.age = age;
		return age;
	}

	public String buildPageParams(Context context, int page, String participatedCampaignKeys)
	{
		String query = buildQuery(context, false);
		// Page index and participated keys are appended as given, before the whole string is
		// Base64-encoded.
		query += "&page_idx=" + page + "&participated_ckey=" + participatedCampaignKeys;
		return IgawBase64.encodeString(query);
	}
	public String buildQuery(Context context, boolean escape)
	{
		String query;

		// Escape mode writes the placeholders {mc} and {usn} instead of real values and skips the
		// app key check; normal mode returns the literal "ERROR" when no app key is set.
		if (escape == true) {
			query = "";
			query += mediaKeyParam + "=" + "{mc}";
		} else {
			if(appKey == null || appKey.length() == 0) return "ERROR";
			query = "";
			query += mediaKeyParam + "=" + appKey;
		}
		if (escape == true) {
			query += "&" + usnParam + "=" + "{usn}";
		} else {
			if(userSerial == null || userSerial.length() == 0) 
				query += "&" + usnParam + "=";
			else
				query += "&" + usnParam + "=" + this.getUserSerial();
		}
		query += "&" + vendorParam + "=" + vendor;
		query += "&" + versionParam + "=" + sdkVersion;

		// Called only for the side effect of refreshing this.gender from preferences; gender and
		// age are added only when non-empty.
		getGender(context);
		if(gender != null && gender.length() > 0){
			query += "&" + genderParam + "=" + gender;
		}

		getAge(context);
		if(age != null && age.length() > 0){
			query += "&" + ageParam + "=" + age;
		}

		// Values are appended without URL-encoding; a "vendor" key here also refreshes
		// vendorOverride, matching putParam.
		Iterator extraItor = extraParams.keySet().iterator();
		while(extraItor.hasNext()){
			String key = (String)extraItor.next();
			String value = (String)extraParams.get(key);
			if(key.equalsIgnoreCase("vendor")){
				this.setVendorOverride(value);
			}
			query += "&" + key + "=" + value;
		}

		Locale localeInfo = Locale.getDefault();
		Display display = DeviceUtils.getDisplay(context);

		query += "&" + ptypeParam    + "=" + "android";
		query += "&" + heightParam   + "=" + display.getHeight();
		query += "&" + widthParam    + "=" + display.getWidth();
		query += "&" + languageParam + "=" + localeInfo.getLanguage();

		// A non-empty test country from putParam replaces the locale's country.
		if (this.testCountry != null && this.testCountry.length() > 0) {
			query += "&" + countryParam + "=" + this.testCountry;
		} else {
			query += "&" + countryParam + "=" + localeInfo.getCountry();
		}

		// network is null until setNetwork is called, and string concatenation then writes
		// "network=null".
		query += "&" + networkParam  + "=" + this.network;

		// model and osVersion keep their last non-empty value when the Build fields are empty.
		if (Build.MODEL != null && Build.MODEL.equalsIgnoreCase("") == false) {
			this.model = Build.MODEL;
		}
		query += "&" + modelParam    + "=" + this.model;

		if (android.os.Build.VERSION.RELEASE != null && android.os.Build.VERSION.RELEASE.equalsIgnoreCase("") == false) {
			this.osVersion = android.os.Build.VERSION.RELEASE;
		}
		query += "&" + osParam + "=" + "a_" + this.osVersion;

		try {
			// Any exception while reading the operator name is ignored, leaving carrier at its
			// previous value.
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null)
				this.carrier = telManager.getNetworkOperatorName();

			if (this.carrier == null || this.carrier.equalsIgnoreCase("")) {
				this.carrier = "unknown";
			}
		} catch (Exception e) {
		}

		// The single-argument URLEncoder.encode uses the platform default charset; e.g. a space
		// becomes "+".
		this.carrier = java.net.URLEncoder.encode(this.carrier);
		query += "&" + carrierParam  + "=" + this.carrier;

		// A negative sequence is sent as an empty value rather than a number.
		if (requestSeq >= 0) query += "&" + reqseqParam + "=" + requestSeq;
		else query += "&" + reqseqParam + "=";

		query += "&" + hasTstoreParam     + "=" + hasTstore;

		// Ad id precedence: the adId field, then the "google_ad_id" preference, then an empty
		// value.
		if (this.adId != null && this.adId.length() > 0) {
			query += "&" + googleAdIdParam + "=" + this.adId;
		} else {
			try{
				SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
				String adidFromSp = sp.getString("google_ad_id", "");
				if(adidFromSp != null && adidFromSp.length() > 0){
					query += "&" + googleAdIdParam + "=" + adidFromSp;
				}
				else{
					query += "&" + googleAdIdParam + "=";
				}
			}catch(Exception e){
				e.printStackTrace();
				query += "&" + googleAdIdParam + "=";
			}
		}

		query += "&" + optOutParam   + "=" + this.optOutEnabled;
		query += "&" + signatureParam + "=" + this.signature;
		// loadAccounts must run before use_acnt is appended, because it is what sets useAccount.
		query += "&" + acntParam      + "=" + this.loadAccounts(context);
		query += "&" + useAcntParam   + "=" + this.useAccount;

		this.utcOffset = computeUtcOffset();
		query += "&" + utcOffsetParam + "=" + this.utcOffset;

		return query;
	}

	// Builds "<signature>|<not virtual>|<not blocked>-<unix seconds>"
	public void updateSignature(Context context, String integrityToken)
	{
		// Both values are reset first, so a call that passes neither check branch still leaves a
		// fresh result.
		signatureValid = true;
		signature      = "";

		try {
			// With a token, the core is initialized and, when no user serial is set, given this
			// adId before the token-based check runs.
			if(integrityToken != null && integrityToken.length() > 0){
				AdPopcornCore.getInstance(context).initialize(context);
				if(this.getUserSerial() == null || this.getUserSerial().equals("")){
					AdPopcornCore.getInstance(context).setAdvertisingId(this.adId);
				}
				signatureValid = IgawSignatureManager.checkSignature(context, integrityToken);
			}
			else {
				signatureValid = IgawSignatureManager.checkSignature(context);
			} 
		} catch (NoSuchMethodError e) {
			signatureValid = IgawSignatureManager.checkSignature(context);
		}

		signature = StatusFormatter.format(signatureValid);
		// Each flag is formatted so that "good" reads the same way: a valid signature, no emulator
		// package found, and not blocked by the opt-out check.
		signature += "|" + StatusFormatter.format(!hasVirtualApp(context));

		blocked    = OptOutChecker.check(context);
		signature += "|" + StatusFormatter.format(!blocked);

		// Seconds since the epoch, by integer division: 12,345,678 ms gives 12,345.
		signature += "-" + (System.currentTimeMillis() / 1000L);
	}

	public void setVendorName(String vendor)
	{
		// A null vendor is stored as "unknown", so the query never carries "vendor=null".
		vendor = vendor == null ? "unknown" : vendor;
		this.vendor = vendor;
	}

	public void putParam(String key, String value)
	{
		// Three reserved keys go to dedicated fields and never reach extraParams; other keys are
		// stored, a repeated key replaces the earlier value, and key must not be null because
		// key.equals is called first.
		if (key.equals("igaworks_app_key")) {
			appKey = value;
		} else if (key.equals("igaworks_hash_key")) {
			hashKey = value;
		} else if (key.equals("igaworks_test_country")) {
			testCountry = value;
		} else {
			extraParams.put(key, value);
			if(key.equalsIgnoreCase("vendor")){
				this.setVendorOverride(value);
			}
		}
	}

	public void setEnabled(boolean e)
	{
		this.enabled = e;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getAppKey()
	{
		return appKey;
	}

	public String getGender(Context context){
		android.content.SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		String gender = sp.getString("adpopcorn_sdk_gender", "");
		this.gender = gender;
		return gender;	
	}
	public String buildCampaignParams(Context context, String campaignKey)
	{
		String query = buildQuery(context, false);
		// The campaign key is appended before Base64 encoding, just as page parameters are in
		// buildPageParams.
		query += "&campaign_key=" + campaignKey;
		return IgawBase64.encodeString(query);
	}

	public void setNetwork(String network)
	{
		this.network = network;
	}

	public void setHasTstore(boolean hasTstore)
	{
		this.hasTstore = hasTstore;
	}

	public String getUserSerial()
	{
		return this.userSerial;
	}

	public String encodeQuery(Context context) {
		// Base64 of the plain non-escaped query; if no app key is set, this encodes the string
		// "ERROR".
		return IgawBase64.encodeString(buildQuery(context, false));
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	public String getHashKey() {
		return hashKey;
	}
	public void setUserSerial(String userSerial) {
		this.userSerial = userSerial;
	}

	public String getOffersUrl() {
		// offersUrl is reset to the fixed endpoint on every call and then passed through
		// AdPopcornBase.resolveUrl, so earlier values of the field have no effect.
		this.offersUrl = "https://api.offerwall.example/ap/v3/sdk/media/mediaservice.svc/OffersBEQ";
		return AdPopcornBase.resolveUrl(offersUrl);
	}
	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}
	public String getAdId() {
		return adId;
	}
	public void setVendorOverride(String vendorOverride) {
		this.vendorOverride = vendorOverride;
	}
	public boolean isSignatureValid() {
		return signatureValid;
	}
	public boolean isInitialized() {
		return initialized;
	}
}
