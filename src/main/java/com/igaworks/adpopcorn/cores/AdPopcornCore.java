/*
 * Runs a promotion and banner flow for an Android app around one shared core object. getInstance
 * builds that object from manifest meta-data; it keeps user and display settings, stores
 * orientation-sensor and permission flags in a private SharedPreferences file, and passes session
 * and custom events to a common framework object. openBanner and openPromotion start a
 * PromotionRequestThread with codes 24 and 23, and CampaignMessageHandler, on the main looper,
 * routes code 24 to handleBannerJson and code 23 to handleParticipateResponse. A shown banner's
 * join button sends request 1, and NetResponseAdapter passes the reply to handleResponse, which
 * opens a redirect or shows a message dialog. Context, campaignInfo, netRequest, savedOrientation
 * and the parsed campaign strings are shared across these steps, and the code casts context to
 * Activity, so it must be one.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.dialog.BannerDialog;
import com.igaworks.adpopcorn.activity.dialog.CampaignDialog;
import com.igaworks.adpopcorn.activity.dialog.DialogUtil;
import com.igaworks.adpopcorn.activity.dialog.LoadingDialog;
import com.igaworks.adpopcorn.activity.dialog.MessageDialog;
import com.igaworks.adpopcorn.cores.campaign.NetRequestSender;
import com.igaworks.adpopcorn.cores.campaign.NetResponse;
import com.igaworks.adpopcorn.cores.data.CampaignCache;
import com.igaworks.adpopcorn.cores.parser.CampaignJsonParser;
import com.igaworks.adpopcorn.cores.data.CampaignParser;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.model.CampaignDetail;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
import com.igaworks.adpopcorn.interfaces.CommonListener;
import com.igaworks.adpopcorn.interfaces.NetResponseListener;
import com.igaworks.dao.IgawSignatureManager;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;
import com.igaworks.interfaces.ICommonAPCallbackListener;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPopcornCore extends AdPopcornBase implements ICommonAPCallbackListener, IgawRewardItemEventListener {
	
	/**
	 * Most recently constructed core; the constructor overwrites it, so building a core directly
	 * also replaces the one getInstance returns.
	 */
	private static AdPopcornCore instance;
	
	/**
	 * Campaign list shared by every core: updateCampaigns replaces it on page 1 and appends to it
	 * on later pages, and getCampaigns returns this same object.
	 */
	private static List campaigns;

	private boolean usnEnabled = false;
	private int viewType = 1;
	private String userKey = "";
	private boolean bannerEnabled = true;
	private boolean participating = false;

	private boolean dialogShown = false;
	public static boolean debugEnabled = false;
	
	/**
	 * Source of the user-facing texts used here: titles, error, network error, notice, confirm,
	 * redirect-fail, already-installed and reward-toast strings, plus the message for result code
	 * 1000.
	 */
	private Campaign settingsStore;
	
	private boolean isLandscape = false;
	/**
	 * This string and the two below are filled by parseCampaign from the campaign detail JSON, and
	 * set to empty when it is absent or malformed.
	 */
	private String participationStep = "";
	private String campaignDescription = "";
	private String rewardCondition = "";
	
	/**
	 * In-memory copy of the persisted permission value; 0 means not loaded, so getPermissionList
	 * reads SharedPreferences instead.
	 */
	private int permissionList = 0;
	
	private CampaignCache apCache;
	                                                 
	private CommonFrameworkImpl commonFramework;
			
	private LoadingDialog loadingDialog;
	private MessageDialog messageDialog;
	
	/**
	 * Banner currently on screen, or null after a join click closes it; package-private so the
	 * join listeners can dismiss it.
	 */
	Dialog bannerDialog;
	Dialog campaignDialog;
	/**
	 * Created on the first showBanner and used by both join listeners to send request 1.
	 */
	NetRequestSender netRequest;
	CampaignInfo campaignInfo;
	
	/**
	 * Orientation the activity had requested before a dialog flow changed it;
	 * handleParticipateResponse restores it when no campaign dialog is shown.
	 */
	int savedOrientation;
	
	public AdPopcornCore(Context context, CommonListener commonListener) {
		super(context, commonListener);
		this.context = context;
		instance = this;
		
		apCache = new CampaignCache();
		commonFramework = CommonFrameworkFactory.getCommonFramework();
		// Registers this core for framework callbacks such as OnCommonSetUsn.
		commonFramework.setCommonAPCallbackListener(this);
		
		settingsStore = Campaign.getInstance(context);
		// Settings are initialized here so their texts are ready before any dialog or toast reads
		// them.
		settingsStore.initialize();
	}
	
	/**
	 * Builds the core on the first call and returns the same one afterwards. The app key, hash key
	 * and vendor name come from manifest meta-data, each taken from the first key of its pair when
	 * present and otherwise from the second; values are turned into strings with "" + so numeric
	 * entries work too. A missing meta-data bundle or a failed package lookup is caught, and the
	 * core is still built with whatever the config holds.
	 */
	public static AdPopcornCore getInstance(Context c) {
		
		if (instance == null) {
			SdkConfig config = new SdkConfig(c);
			boolean isRewardClient = false;
			
			try {
				String packageName = c.getPackageName();
				ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(packageName, 
						PackageManager.GET_META_DATA);
				
				String key;
				if(appInfo.metaData.containsKey("igaworks_app_key")) {
					key = "" + appInfo.metaData.get("igaworks_app_key");
					config.setAppKey(key);
				}else if(appInfo.metaData.containsKey("adPOPcorn_media_key")) {
					key = "" + appInfo.metaData.get("adPOPcorn_media_key");
					config.setAppKey(key);
				}
				
				if(appInfo.metaData.containsKey("igaworks_hash_key")) {
					key = "" + appInfo.metaData.get("igaworks_hash_key");
					config.setHashKey(key);
				}else if(appInfo.metaData.containsKey("adPOPcorn_hash_key")) {
					key = "" + appInfo.metaData.get("adPOPcorn_hash_key");
					config.setHashKey(key);
				}
				
				if(appInfo.metaData.containsKey("igaworks_market_info")){
					key = "" + appInfo.metaData.get("igaworks_market_info");
					config.setVendorName(key);
				}else if(appInfo.metaData.containsKey("adPOPcorn_market_info")){
					key = "" + appInfo.metaData.get("adPOPcorn_market_info");
					config.setVendorName(key);
				}
				
				String rewardType = "";
				if(appInfo.metaData.containsKey("igaworks_reward_server_type")){
					// Bundle.getString yields null for a non-string value, and the null check
					// below then treats it as server type.
					rewardType = appInfo.metaData.getString("igaworks_reward_server_type");
				} else if(appInfo.metaData.containsKey("adPOPcorn_reward_server_type")) {
					rewardType =appInfo.metaData.getString("adPOPcorn_reward_server_type");
				}
				
				String message = "";
				// Only the exact value client turns on client-side reward; any other value,
				// including empty, keeps server type.
				if(rewardType != null && rewardType.equals("client")) {
					message = "adpopcron sdk reward type : sdk(client)";
					isRewardClient = true;
				} else {
					message = "reward server type : server";
				}
				
				Log.d("IGAW_QA", message);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// Client reward is set before initialize and start so that both run with the final
			// setting.
			instance = new AdPopcornCore(c, config);
			if(isRewardClient) {
				instance.setClientRewardEnabled(isRewardClient);
			}
			
			instance.initialize(c);
			instance.start(c);
		}
		
		return instance;
		
	}

	public void setContext(Context c) {
		this.context = c;
	}

	public void setUsnEnabled(boolean usnEnabled) {
		this.usnEnabled = usnEnabled;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}

	public boolean isDialogShown() {
		return dialogShown;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setBannerEnabled(boolean bannerEnabled) {
		this.bannerEnabled = bannerEnabled;
	}

	public boolean getBannerEnabled() {
		return bannerEnabled;
	}

	public void setParticipating(boolean participating) {
		this.participating = participating;
	}

	public boolean isParticipating() {
		return participating;
	}

	/**
	 * Commits synchronously and only then updates the field, so if the write throws, the field
	 * keeps its old value.
	 */
	public void setPermissionList(int permissionList) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("exceptionPermissionList", permissionList);
			editor.commit();
			
			this.permissionList = permissionList;
		} catch (Exception e) {
			
		}
	}

	public int getPermissionList() {
		// Zero doubles as not loaded: until a non-zero value is held in memory, each call reads
		// the stored value, which defaults to 0.
		if (permissionList == 0) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
			return sharedPreferences.getInt("exceptionPermissionList", 0);
		}

		return permissionList;
	}
	
	/**
	 * Persists whether landscape dialogs may follow the sensor; applyScreenOrientation reads it
	 * back through isLandscapeSensorEnabled.
	 */
	public void saveLandscapeSensor(boolean isLandscape) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean("landscape_sensor", isLandscape);
		editor.commit();
	}

	public boolean isLandscapeSensorEnabled() {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);

		boolean returnBoolean = sharedPreferences.getBoolean("landscape_sensor", false);
		AdPopcornLog.log(this.context, "IGAW_ADPOPCORN", "isSensorLandscapeEnable : " + returnBoolean, 2);
		
		return returnBoolean;
	}
	
	/**
	 * Portrait counterpart of saveLandscapeSensor, read by isPortraitSensorEnabled.
	 */
	public void savePortraitSensor(boolean isPortrait) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean("portrait_sensor", isPortrait);
		editor.commit();
	}

	public boolean isPortraitSensorEnabled() {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);

		boolean returnBoolean = sharedPreferences.getBoolean("portrait_sensor", false);
		AdPopcornLog.log(this.context, "IGAW_ADPOPCORN", "isSensorPortraitEnable : " + returnBoolean, 2);
		
		return returnBoolean;
	}
	
	@Override
	public void OnCommonSetUsn(String usn) {
		setUsn(usn);
	}
	
	/**
	 * Logs the start or end event, then starts the framework session with the current context or
	 * ends it.
	 */
	public void trackSession(boolean isStart) {
		
		String logmsg = "adbrix_start_session";
		if(isStart == false) {
			logmsg = "adbrix_end_session";
		}
		
		AdPopcornLog.log(this.context, "IGAW_ADPOPCORN", logmsg, 2);
		if(isStart)
			commonFramework.startSession(this.context);
		else
			commonFramework.endSession();
			
		return;
		
	}
	
	public void flushTracking() {
		try {
			commonFramework.flush();	
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Joins category and name with an underscore when a name is given. For example
	 * ("click_participate_campaign", "Summer") gives "click_participate_campaign_Summer", while an
	 * empty or null name keeps the category. The SDK version goes as the third argument, and
	 * nothing is sent while commonFramework is null.
	 */
	public void trackEvent(String eventCategory, String eventName) {
		
		String version = APUpdateLog.SDK_VERSION;
		
		if(eventName != null && eventName.length() > 0)
			eventCategory += "_" + eventName;
		
		if(commonFramework != null)
			commonFramework.custom("adpopcorn", eventCategory, version);
	}
	
	public List getCampaigns() {
		return campaigns;
	}
	
	/**
	 * Opens the connection's stream while following HTTP redirects by hand. Each hop disables
	 * automatic redirects and reads the stream and the status; 300 to 307, except 304 and 306,
	 * counts as a redirect whose Location is resolved against the current URL. Up to five
	 * redirects are followed, since counter values 0 to 4 pass the check. A sixth redirect, a
	 * missing Location or a target that is not http or https returns null. On an exception, it
	 * returns whatever stream the variable holds at that point, possibly null.
	 */
	InputStream getInputStreamFollowingRedirects(URLConnection conn) {
		
		InputStream is = null;
		boolean needRedirection;
		int counter = 0;

		try {
		    do {
		        needRedirection = false;
		        
		        if (conn instanceof HttpURLConnection) {
		        	HttpURLConnection http_conn = (HttpURLConnection) conn;
		            http_conn.setInstanceFollowRedirects(false);
		        }
		        is = conn.getInputStream();
		        
		        if (conn instanceof HttpURLConnection) {
		        	
		        	HttpURLConnection http_conn = (HttpURLConnection) conn;
		            int status = http_conn.getResponseCode();
		            AdPopcornLog.log(context, "IGAW_QA", "URL status: "+status, 3);
		            
		            if(status >=300 && status <= 307 && status != 306 && status != 304) {
		            	
		            	URL previousUrl = http_conn.getURL();
		                String sendToLocation = http_conn.getHeaderField("Location");
		                URL url = null;
		                
		                if(sendToLocation!=null) {
		                    url = new URL(previousUrl, sendToLocation);
		                }
		                
						// The finished hop is disconnected before the next connection is opened or
						// null is returned.
						http_conn.disconnect();
						if (url != null && (url.getProtocol().equals("http") || url.getProtocol().equals("https")) && counter < 5) {
							conn = url.openConnection();
							counter++;
							needRedirection = true;
						} else {
							AdPopcornLog.log(context, "IGAW_QA", "illegal URL redirect", 3);
							return null;
						}
		            }
		        }
		    } while (needRedirection);
		} catch (Exception e) {
			return is;
		}

		return is;
	}
	
	/**
	 * Page 1 replaces the shared list and later pages append to it. A null or empty list clears
	 * the shared list on page 1 and is ignored on other pages. For example, page 1 with [a, b] and
	 * then page 2 with [c] leaves [a, b, c].
	 */
	public void updateCampaigns(List campaigns, int paging) {
		
		if(campaigns == null) {
			if(AdPopcornCore.campaigns != null && paging == 1)
				AdPopcornCore.campaigns.clear();
			
			return;
		}
		
		if(campaigns != null && campaigns.size() > 0) {
			if(paging == 1) {
				if(AdPopcornCore.campaigns != null)
					AdPopcornCore.campaigns.clear();
				
				// Keeps the caller's list object itself, so later pages are appended into it.
				AdPopcornCore.campaigns = campaigns;
			} else {
				AdPopcornCore.campaigns.addAll(campaigns);
			}
		} else {
			if(paging == 1 && AdPopcornCore.campaigns != null)
				AdPopcornCore.campaigns.clear();
		}
	}
	
	/**
	 * Decides whether dialogs are laid out landscape and locks the activity to its current
	 * orientation. If the activity already requested a specific orientation, nothing is changed
	 * and the current configuration alone gives the result. Otherwise portrait locks to portrait
	 * and landscape locks to landscape, each using the sensor variant when its saved flag is set
	 * and the API level is at least 9.
	 */
	public boolean applyScreenOrientation(Activity activity) {
		
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		boolean isLandscape = false;
		
		// if user use setRequestedOrientation() functions, case of adpopcorn dialog will not be changed scape, portrait
		try {
			Log.d("IGAW_QA", "activity.getRequestedOrientation() : " + activity.getRequestedOrientation());
			if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					return isLandscape;
				} else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					return true; // 현재 화면 방향과 다이얼로그 방향이 같게
				}
			}
		} catch (Exception ex) {}		
		
		// orientation -> now screen orientation status
		
		switch (activity.getResources().getConfiguration().orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:					
			if(this.isPortraitSensorEnabled() && Build.VERSION.SDK_INT >= 9)				
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			
			activity.setRequestedOrientation(screenOrientation);
			
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			
			isLandscape = true;
						
			if(this.isLandscapeSensorEnabled() && Build.VERSION.SDK_INT >= 9)
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			else
				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			
			activity.setRequestedOrientation(screenOrientation);
			
			break;

		// An undefined or square configuration leaves the request alone and returns false.
		default:
			
			break;
		}

		return isLandscape;
	}
	
	/**
	 * Bound to the main looper so banner and participate results are handled on the UI thread,
	 * where dialogs and toasts are built.
	 */
	Handler handler = new CampaignMessageHandler(this, Looper.getMainLooper());
	
	/**
	 * One listener shared by both join buttons; it forwards only request 1.
	 */
	NetResponseListener netResponseListener = new NetResponseAdapter(this);
	
	/**
	 * Handles the join reply in three cases: a timeout gives the error texts, a non-empty body is
	 * parsed, and anything else, including null, gives the network error texts. The body must be
	 * JSON with Result, ResultMsg and RedirectURL; a missing key throws JSONException and shows
	 * the error dialog. Result true opens RedirectURL with ACTION_VIEW and falls back to a notice
	 * dialog if no activity can take it; Result false shows ResultMsg in a notice dialog.
	 */
	void handleResponse(NetResponse response) {
		
		String res_msg = "";
		String res_title = "";
		
		// Timeout is checked first so that a timed-out response's body is not parsed.
		if(response != null && response.isTimedOut()) {
			res_msg = settingsStore.errorMessage;
			res_title = settingsStore.errorTitle;
		} else if(response != null && response.getBody().length() > 0) {
			String returnString = "";
			
			try {
				
				returnString = response.getBody();
				AdPopcornLog.log(context, "IGAW_OPENBANNER_V2", "return string = " + returnString, 3);
				
				JSONObject content = new JSONObject(returnString);
				boolean isSuccess = content.getBoolean("Result");
				res_msg = content.getString("ResultMsg");
				String redirectURL = content.getString("RedirectURL");

				if(isSuccess) {
					AdPopcornLog.log(context, "IGAW_OPENBANNER_V2", "callbackParticipateCampaign successfully, redirectURL = " + redirectURL, 3);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(redirectURL));
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						showMessageDialog(settingsStore.noticeTitle, settingsStore.redirectFailMessage, true);
						e.printStackTrace();
					}
				} else {
					showMessageDialog(settingsStore.noticeTitle, res_msg, true);
				}
			} catch (JSONException e) {
				showMessageDialog(settingsStore.errorTitle, settingsStore.errorMessage, false);
				e.printStackTrace();
			}

			// The body branch has already shown its own dialog or launched the URL, so it skips
			// the generic dialog below.
			return;
			
		} else {
			res_msg = settingsStore.networkErrorMessage;
			res_title = settingsStore.networkErrorTitle;
		}
		
		showMessageDialog(res_title, res_msg, false);
		
	}
	
	/**
	 * Stores the caller's context for later dialogs, records the click, then fetches the banner
	 * for uuid on a daemon thread with code 24.
	 */
	public void openBanner(Context c, String uuid) {
		
		this.context = c;
		
		trackEvent("click_openBanner_Btn", "");
		
		PromotionRequestThread taskThread = new PromotionRequestThread(this, 24, uuid);
		taskThread.setDaemon(true);
		taskThread.start();
		
	}
	
	/**
	 * Requires an Activity context and the campaignInfo set by handleBannerJson. The requested
	 * orientation is saved before applyScreenOrientation changes it, and the result picks the
	 * layout: landscape uses JoinCampaignClickListener with the landscape dismiss listener,
	 * portrait uses JoinCampaignButtonListener with the portrait one.
	 */
	private void showBanner() {
		
		Activity activity = (Activity) context;
		savedOrientation = activity.getRequestedOrientation();
		this.isLandscape = applyScreenOrientation(activity);
		
		// Parsed first so that the description and step passed to the dialog, and rewardCondition
		// for the later toast, belong to this campaign.
		this.parseCampaign(campaignInfo.getCampaignDetailJson());
		
		// Created once with the context of that moment and reused for later banners.
		if(netRequest == null) 
			netRequest = new NetRequestSender(context);
		
		ActivityUtil.initScreenScale(activity);
		
		try {
			if(this.isLandscape) {
				bannerDialog = new BannerDialog(context, DialogUtil.resolveThemeId(context), campaignInfo, 
						this.settingsStore, new JoinCampaignClickListener(this), 
						this.participationStep, this.campaignDescription, true);
				bannerDialog.show();
				
				bannerDialog.setOnDismissListener(new LandscapeBannerDismissListener(this));
			} else {
				bannerDialog = new BannerDialog(context, DialogUtil.resolveThemeId(context), campaignInfo, 
						this.settingsStore, new JoinCampaignButtonListener(this), 
						this.participationStep, this.campaignDescription, false);
				bannerDialog.show();
				
				bannerDialog.setOnDismissListener(new PortraitBannerDismissListener(this));
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Unlike openBanner, this saves and applies the orientation on the calling thread before
	 * starting the code-23 request, so savedOrientation is ready for handleParticipateResponse.
	 */
	public void openPromotion(Context c) {
		
		this.context = c;
		
		trackEvent("click_promotionEvent_Btn", "");
		
		Activity activity = (Activity) context;
		savedOrientation = activity.getRequestedOrientation();
		this.isLandscape = applyScreenOrientation(activity);
		
		PromotionRequestThread taskThread = new PromotionRequestThread(this, 23, "");
		taskThread.setDaemon(true);
		taskThread.start();
		
	}
	
	/**
	 * Any failure to build or show the dialog is swallowed, leaving no campaign dialog on screen.
	 */
	private void showCampaignDialog(CampaignDetail detail) {
		try {
			
			campaignDialog = new CampaignDialog(context, DialogUtil.resolveThemeId(context), detail, settingsStore);
			
			campaignDialog.show();
			campaignDialog.setOnDismissListener(new CampaignDialogDismissListener(this));

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows a non-cancelable loading dialog unless the activity is finishing; a context that is
	 * not an Activity throws, and the exception is swallowed.
	 */
	public void showLoading() {
		
		try {
			Activity activity = (Activity) context;
			
			if (activity.isFinishing() == false) {
				loadingDialog = new LoadingDialog(context, DialogUtil.resolveThemeId(context));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
	    	
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Closes only the dialog last stored; a second call does nothing because the reference is
	 * cleared.
	 */
	private void dismissLoading() {
		
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
	}
	
	/**
	 * Clears the reference only when the dialog is showing.
	 */
	final void dismissMessageDialog() {
		
		if(messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
			messageDialog = null;
		}
		
	}
	
	/**
	 * Closes any loading dialog and any earlier message dialog first, so one dialog is on screen.
	 * The new dialog ignores back presses and outside touches, is closed through
	 * MessageButtonListener or dismissMessageDialog, and uses isLandscape for its layout.
	 */
	private void showMessageDialog(String res_title, String msg, final boolean type) {
		
		dismissLoading();
		dismissMessageDialog();
		
		String btn_text = settingsStore.confirmButtonText;
		
		try {
			
			messageDialog = new MessageDialog(context, DialogUtil.resolveThemeId(context), res_title, msg, 
					btn_text, new MessageButtonListener(this), this.isLandscape, null);
			
			messageDialog.setCancelable(false);
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.show();
			
		} catch(Exception ex) {
			
		}

	}
	
	final void showRewardToast() {
		
		try {
			
			// The prefix is rendered from HTML, then rewardCondition from the last parseCampaign
			// is appended as plain text.
			String campaignReward = Html.fromHtml(settingsStore.rewardToastPrefix) + rewardCondition;
			
			Toast.makeText(context, campaignReward, Toast.LENGTH_LONG).show();
			
		} catch(Exception e) {
			
		}
		
	}
	
	/**
	 * Null, empty, or the text null in any case clears all three strings. Otherwise all three keys
	 * are read; if any is missing, the catch clears all three, so a half-read campaign leaves no
	 * values from an earlier one.
	 */
	private void parseCampaign(String parseString) {
		
		JSONObject jsonFormat;
		try {
			
			if(parseString == null || parseString.length() <= 0) {
				campaignDescription = "";
				participationStep = "";
				rewardCondition = "";
				return;
			}
			
			if(parseString.equalsIgnoreCase("null")) {
				campaignDescription = "";
				participationStep = "";
				rewardCondition = "";
				return;
			}
			
			jsonFormat = new JSONObject(parseString);
			this.campaignDescription = jsonFormat.getString("CampaignDescription");
			this.participationStep = jsonFormat.getString("ParticipationStep");
			this.rewardCondition = jsonFormat.getString("RewardCondition");
			
		} catch(Exception e) {
			e.printStackTrace();
			this.campaignDescription = "";
			this.participationStep = "";
			this.rewardCondition = "";
		}
		
	}
	
	/**
	 * Takes the participate-result JSON, and on success shows the campaign dialog. Otherwise
	 * result code 1000 shows its own text, other failures show the error text, and the saved
	 * orientation is restored. A thrown exception also shows the error text and restores the
	 * orientation.
	 */
	public void handleParticipateResponse(String json) {
		
		try {
			
	    	dismissLoading();
	    	
	    	CampaignDetail detail = CampaignJsonParser.parseCampaignDetail(json);
	    	
	    	if(detail != null && detail.isSuccess()) {
	    		showCampaignDialog(detail);
	    	} else {
	    		
	    		if(detail != null && detail.getResultCode() == 1000) {
	    			
	    			Toast.makeText(context, settingsStore.resultCode1000Message, Toast.LENGTH_LONG).show();
	    			
	    			Activity activity = (Activity) context;
	    			activity.setRequestedOrientation(savedOrientation);
	    		} else {
	    			
	    			Toast.makeText(context, settingsStore.errorMessage, Toast.LENGTH_LONG).show();
	    			
	    			Activity activity = (Activity) context;
	    			activity.setRequestedOrientation(savedOrientation);
	    		}
	    	}
	    	
		} catch(Exception e) {
			
			e.printStackTrace();
			dismissLoading();
			
			Toast.makeText(context, settingsStore.errorMessage, Toast.LENGTH_LONG).show();
			
			try {
				Activity activity = (Activity) context;
				activity.setRequestedOrientation(savedOrientation);
			} catch (Exception ex) {}
			
		}
	}
	
	/**
	 * Takes banner JSON. On failure, code 1000 shows its text from settingsStore, 2000 a message
	 * fixed in the code, and anything else the error text. On success, missing campaign info shows
	 * the error text and a hidden campaign shows nothing. Types 6 and 7 show the banner only while
	 * the named package is not installed, and otherwise show the already-installed text; other
	 * types show the banner directly.
	 */
	public void handleBannerJson(String json) {
		
		try {
			
			dismissLoading();
			
			CampaignParser parser = new CampaignParser(json);
			parser.parse();
			
			boolean isSuccess = parser.isSuccess();
			int resultCode = parser.getResultCode();
			
			if(isSuccess) {
				Activity activity = (Activity) context;
				Rect r = new Rect();

				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				@SuppressWarnings("unused")
				int status_bar_height = r.top;
				
				campaignInfo = parser.getCampaignInfo();

				if(campaignInfo == null) {
					Toast.makeText(context, settingsStore.errorMessage, Toast.LENGTH_LONG).show();
					return;
				}
				
				// A false signature result resets the stored signature through
				// IgawSignatureManager.
				boolean isSigResult = SignatureChecker.getSigResult();
				AdPopcornLog.log(context, "IGAW_ADPOPCORN", "parameter.getSigResult() : " + isSigResult, 3);
				if(!isSigResult) {
					IgawSignatureManager.resetSgn(context);
				}
				
				trackEvent("click_openBanner_Btn", "");
				
				if(campaignInfo.isHidden()) {
					return;
				}
				
				int campaignType = campaignInfo.getCampaignType();
				
				if(campaignType == 6 || campaignType == 7) {
			    	
			    	boolean isInstalled = false;

			    	try {
						// getApplicationInfo throws when the package is absent, which marks it as
						// not installed.
						context.getPackageManager().getApplicationInfo(campaignInfo.getPackageName(), 0);
						isInstalled = true;
					} catch (Exception e) {
						isInstalled = false;		
					}
					
					if(isInstalled == false) {
						showBanner();
						
						return;
					}
					
					Toast.makeText(context, settingsStore.alreadyInstalledMessage, Toast.LENGTH_LONG).show();
					return;
					
				} 
				
				showBanner();
				
			} else {
				
				Toast message_toast;
				String res_message = "";
				
				if(resultCode == 1000) {
					res_message = settingsStore.resultCode1000Message;
					message_toast = Toast.makeText(context, res_message, Toast.LENGTH_LONG);
					message_toast.show();
				} else if(resultCode == 2000) {
					res_message = "이미 참여하셨거나,\n이벤트 참여 대상자가 아닙니다. ";
					message_toast = Toast.makeText(context, res_message, Toast.LENGTH_LONG);
					message_toast.show();
				} else {
					message_toast = Toast.makeText(context, settingsStore.errorMessage, Toast.LENGTH_LONG);
					message_toast.show();
				}
			}
			
		} catch(Exception ex) {
			// Any exception, including a failed cast of a non-Activity context, ends in the error
			// toast and a log line.
			Toast.makeText(context, settingsStore.errorMessage, Toast.LENGTH_LONG).show();
			AdPopcornLog.log(context, "IGAW_OPENBANNER_V2", "callback get native open banner ver2 json error - " + ex.getStackTrace(), 0);
		}

	}
}
