/*
 * Wraps the Naver login SDK as an authentication plugin. The constructor reads the client ID,
 * secret and name from the app's manifest meta-data and initialises the shared OAuthLogin
 * instance, which every other method then uses. A login first logs out, then starts the SDK's
 * login activity. Its result arrives in OAuthLoginHandlerWrapper, which on success hands control
 * to getUserInfo; that method's background thread queries the profile API and posts the id, email
 * and bearer token back to the main thread. signIn adapts that result to the
 * provider-authentication listener. Each login dispatcher clears the listener's soft reference
 * under a shared lock after delivering, so a result reaches the caller at most once.
 */
package kr.co.callalin.android.sns.naver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네이버 로그인 플러그인
 */
public class NXPNaver extends NPAuthPlugin implements NXPSignIn, NXPOAuth {
	public static String SERVICE_NAME = "naver";
	/**
	 * Main-thread handler created lazily by getMainHandler; getUserInfo and refreshAccessToken use
	 * it to post their results.
	 */
	private Handler mainHandler = null;
	
	private static final String TAG = NXPNaver.class.getSimpleName();
	
	/**
	 * Prepended to every access token handed out, so a stored token "abc" reaches callers as
	 * "Bearer abc".
	 */
	private static final String BEARER_AUTHENTICATION_PREFIX = "Bearer ";
	/**
	 * Static lock shared by both dispatchers and PendingCallbackTask, so reading a listener's soft
	 * reference, calling it and clearing it happen as one step across all login handlers.
	 */
	private static final Object LOCK_OBJECT = new Object();
	/**
	 * SDK singleton from OAuthLogin.getInstance(); every method below reads tokens and last errors
	 * from it.
	 */
	private OAuthLogin mOAuthLoginInstance;

	/**
	 * Throws if the package lookup fails or any of the three meta-data values is null according to
	 * NXStringUtil.isNull; in either case the SDK is left uninitialised.
	 */
	public NXPNaver(Context context) throws Exception {
		super(context);
		final Context applicationConext = context;
		
		String clientID = null;
		String clientSecret = null;
		String clientName = null;
		
		try {
			// The credentials come from the manifest meta-data keys NAVER_OAUTH_CLIENT_ID,
			// NAVER_OAUTH_CLIENT_SECRET and NAVER_OAUTH_CLIENT_NAME.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			clientID = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_ID");
			clientSecret = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_SECRET");
			clientName = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_NAME");
			ToyLog.it(NXToyIntegrationTestCode.ActivateNaverLogin, "Save Naver key.", "ConsumerKey", clientID, "appName", clientName, "consumerSecret", clientSecret);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new Exception("naver clientID, clientSecret, clientName CHECK!");
		}
		if(NXStringUtil.isNull(clientID) || NXStringUtil.isNull(clientSecret) || NXStringUtil.isNull(clientName)) {
			throw new Exception("naver clientID, clientSecret, clientName CHECK!");
		}
		mOAuthLoginInstance = OAuthLogin.getInstance();
		mOAuthLoginInstance.init(applicationConext, clientID, clientSecret, clientName);
		mOAuthLoginInstance.setMarketLinkWorking(false);
	}
	
	public String getAccessToken() {
		// Reads the token stored by the SDK through the plugin's application context; callers must
		// handle null when none is stored.
		return mOAuthLoginInstance.getAccessToken(this.applicationContext);
	}
	
	private void naverChannelDeleteToken(Context context) {
		new DeleteTokenTask().execute();
	}
	
	/**
	 * Runs the SDK's logoutAndDeleteToken off the main thread. When the SDK reports failure it
	 * logs the last error code and description; nothing is reported back to a caller.
	 */
	private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			boolean isSuccessDeleteToken = mOAuthLoginInstance.logoutAndDeleteToken(applicationContext);
			
			if(!isSuccessDeleteToken){
				ToyLog.d("errorCode:"+mOAuthLoginInstance.getLastErrorCode(applicationContext));
				ToyLog.d("errorDesc:"+mOAuthLoginInstance.getLastErrorDesc(applicationContext));
			}
			
			return null;
		}
	}
	
	@Override
	public void login(final Activity activity, final NPAuthListener listener_) {
		final Context applicationContext = activity.getApplicationContext();;
		
		// 로그인을 시도하기 전에 로그아웃 처리
		logout(applicationContext, null);
		
		// Chains the login result into a user-info query. An error code goes to the caller
		// unchanged, while success triggers getUserInfo. If no listener was given it returns at
		// once and getUserInfo is never run.
		final NPAuthListener loginResultListener = new NPAuthListener() {
			@Override
			public void onResult(final int errorCode_, final String errorMessage_, final Bundle bundle_) {
				if(listener_ == null) return;
				
				if(errorCode_ != NXToyErrorCode.SUCCESS.getCode()) {
					/* 로그인 에러 */
					listener_.onResult(errorCode_, errorMessage_, bundle_);
				} else {
					/* 로그인 성공 후 유저 정보 가져오기 */
					getUserInfo(activity, new NPAuthListener() {
						// Runs on the main thread, because getUserInfo posts through
						// dispatchAuthResult. A user-info failure replaces the login's success
						// with its own code. On success the original login code is passed together
						// with the profile bundle (KEY_ID, KEY_EMAIL, KEY_ACCESSTOKEN), which
						// replaces the handler's bundle.
						@Override
						public void onResult(int errorCode, String errorMessage, Bundle bundle) {
							if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
								/* 유저정보 가져오기 실패 */
								listener_.onResult(errorCode, errorMessage, bundle);
							} else {
								/* 유저정보 가져오기 성공 */
								listener_.onResult(errorCode_, errorMessage_, bundle);
							}
						}
					});
				}
			}
		};
		// A new handler is built for each login, so each attempt gets its own soft listener
		// reference and dispatcher.
		OAuthLoginHandlerWrapper oauthLoginHandlerWrapper = new OAuthLoginHandlerWrapper(applicationContext, mOAuthLoginInstance, loginResultListener);
		
		mOAuthLoginInstance.startOauthLoginActivity(activity, oauthLoginHandlerWrapper);
	}

	/**
	 * 네이버 로그인 결과 핸들러
	 */
	private static class OAuthLoginHandlerWrapper extends OAuthLoginHandler {
		/**
		 * Weak, so the handler does not keep the context alive; if the context is collected before
		 * the result arrives, NAVERCHN_CONTEXT_LOST is reported instead.
		 */
		private WeakReference<Context> weakContext;
		/**
		 * Also weak; if this reference is cleared, run reports NAVERCHN_OAUTH_INSTANCE_LOST
		 * without consulting the SDK.
		 */
		private WeakReference<OAuthLogin> weakOAuthLogin;
		/**
		 * A strong reference that keeps the listener reachable while this handler lives, so the
		 * collector cannot clear softRefListener before the result is dispatched; it is never read
		 * directly.
		 */
		private final NPAuthListener loginResultListener;
		/**
		 * The dispatchers read this reference and clear it after the first delivery, so any later
		 * result from the same handler finds null and is dropped.
		 */
		private final SoftReference<NPAuthListener> softRefListener;
		private NaverLoginCallbackDispatcher callbackDispatcher;
		
		OAuthLoginHandlerWrapper(Context applicationContext, OAuthLogin instance, NPAuthListener loginResultListener) {
			weakOAuthLogin = new WeakReference<OAuthLogin>(instance);
			weakContext = new WeakReference<Context>(applicationContext);
			this.loginResultListener = loginResultListener;
			softRefListener = new SoftReference<NPAuthListener>(loginResultListener);
			
			// Picks the delayed dispatcher only on exactly API 26; every other level, 27 included,
			// uses immediate dispatch.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				callbackDispatcher = new Api26CallbackDispatcher();
			} else {
				callbackDispatcher = new DefaultCallbackDispatcher();
			}
		}

		@Override
		public void run(boolean success) {
			// The SDK calls this with the outcome. The OAuthLogin reference is checked first,
			// because both result paths need it to read the token or the last error.
			OAuthLogin oAuthLogin = weakOAuthLogin.get();
			if(oAuthLogin == null) {
				ToyLog.d("OAuthLoginInstance is null");
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_OAUTH_INSTANCE_LOST.getCode(), "OAuthLogin instance is null", null);
				return;
			}
			
			if (success) {
				handleLoginResult(oAuthLogin);
			} else {
				handleLoginFailureResult(oAuthLogin);
			}
		}

		private void handleLoginResult(OAuthLogin oAuthLogin) {
			Context applicationContext = weakContext.get();
			if(applicationContext == null) {
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_CONTEXT_LOST.getCode(), "ApplicationContext is null", null);
				return;
			}
			
			String accessToken = oAuthLogin.getAccessToken(applicationContext);
			Bundle bundle = new Bundle();
			// KEY_ID is a fixed marker here, not the user's id; the chained listener in login
			// swaps this bundle for the profile data.
			bundle.putString("KEY_ID", "NAVER_CHANNEL_LOGIN");
			bundle.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken);
			ToyLog.dd("NAVER OAuthLoginSuccess");
			// Error code 0 with an empty message marks success; the chained listener in login
			// compares it with NXToyErrorCode.SUCCESS.getCode(), so the two values must agree.
			dispatchLoginResult(0, "", bundle);
		}

		private void handleLoginFailureResult(OAuthLogin oAuthLogin) {
			Context applicationContext = weakContext.get();
			if(applicationContext == null) {
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_CONTEXT_LOST.getCode(), "ApplicationContext is null", null);
				return;
			}
			
			OAuthErrorCode errorCode = oAuthLogin.getLastErrorCode(applicationContext);
			String errorDesc = oAuthLogin.getLastErrorDesc(applicationContext);
			

			ToyLog.dd("NAVER OAuthLoginFailed errorCode:" + errorCode + ", errorDesc:" + errorDesc);
			// User cancel and server access-denied both become NAVERCHN_LOGIN_USER_CANCELED.
			// ACTIVITY_IS_SINGLE_TASK becomes NAVERCHN_FORCE_DESTROYED, which is delivered one
			// second late on API 26. Any other code, including null, becomes
			// NAVERCHN_LOGIN_FAILED.
			if(errorCode == OAuthErrorCode.CLIENT_USER_CANCEL || errorCode == OAuthErrorCode.SERVER_ERROR_ACCESS_DENIED) {
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);
			} else if ( errorCode == OAuthErrorCode.ACTIVITY_IS_SINGLE_TASK){
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);
			} else {
				dispatchLoginResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.getCode(), "naver errcode " + errorCode + " errdesc" + errorDesc, null);
			}	
		}

		/**
		 * Synchronized on this handler; the dispatcher takes LOCK_OBJECT as well, so that lock
		 * also orders deliveries across handlers.
		 */
		private synchronized void dispatchLoginResult(int errorCode, String errorMessage, Bundle bundle) {
			callbackDispatcher.dispatchLoginResult(softRefListener, errorCode, errorMessage, bundle);
		}
	}
	
	@Override
	public void logout(Context context_, NPAuthListener listener_) {
		mOAuthLoginInstance.logout(context_);
		if (listener_ != null) {
			listener_.onResult(0, null, null);
		}
	}

	/**
	 * 네이버의 유저정보를 가져온다.
	 */
	@Override
	public void getUserInfo(final Context context_, final NPAuthListener listener_) {
		// Runs on a new thread because queryNaverUserInfo makes a network request, and every
		// outcome is posted to the main thread. With no stored token the result is
		// NAVERCHN_TOKEN_EXPIRED with the message "code desc". A failed profile query gives
		// NAVERCHN_LOGIN_FAILED. Otherwise the result is SUCCESS with the profile bundle plus the
		// bearer token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String accessToken = mOAuthLoginInstance.getAccessToken(context_);
				if (accessToken != null) {
					Bundle userInfoBundle = queryNaverUserInfo(accessToken);
					if (userInfoBundle == null) {
						dispatchAuthResult(listener_, NXToyErrorCode.NAVERCHN_LOGIN_FAILED.getCode(), "Naver user info fail", null);
						return;
					}
					userInfoBundle.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken);
					
					dispatchAuthResult(listener_, NXToyErrorCode.SUCCESS.getCode(), null, userInfoBundle);
				} else {
					String errorMsg = mOAuthLoginInstance.getLastErrorCode(context_) + " " + mOAuthLoginInstance.getLastErrorDesc(context_);
					dispatchAuthResult(listener_, NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.getCode(), errorMsg, null);
				}
			}
		}).start();
	}
	
	/**
	 * 네이버 프로필 API로 유저정보를 조회한다.
	 * @param accessToken
	 * @return 유저정보 데이터
	 */
	private Bundle queryNaverUserInfo(String accessToken) {
		// Synchronous request made on the calling thread with the given token; a null response
		// makes this method return null.
		String nidProfile = mOAuthLoginInstance.requestApi(this.applicationContext, accessToken, "https://openapi.naver.com/v1/nid/me");
		if (nidProfile == null) {
			return null;
		}
		
		Bundle bundleNaverAuthUserInfo = new Bundle();
		// null is returned when the profile JSON cannot be parsed or lacks "id". A missing
		// "email" leaves the email empty.
		String id = "NAVER_CHANNEL_LOGIN";
		String email = "";
		try {
			JSONObject json = new JSONObject(nidProfile);
			// A missing "response" key makes get throw JSONException, which takes the same
			// null-return path as a missing "id".
			JSONObject userInfo = (JSONObject)json.get("response");
			
			id = userInfo.getString("id");
			email = userInfo.optString("email", "");
			
		} catch (JSONException e) {
			ToyLog.d("Naver user info fail :" + e);
			return null;
		}
		
		bundleNaverAuthUserInfo.putString("KEY_ID", id);
		bundleNaverAuthUserInfo.putString("KEY_EMAIL", email);
		
		return bundleNaverAuthUserInfo;
	}
	
	private void	dispatchAuthResult(
			final NPAuthListener listener_, 
			final int resultCode_, 
			final String errorMsg_, 
			final Bundle userInfo_) {
		
		// The runnable is posted even when listener_ is null; the null check happens only on the
		// main thread.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener_ != null) {
					listener_.onResult(resultCode_, errorMsg_, userInfo_);
				}
			}
		});
	}
	
	private Handler getMainHandler() {
		// Created on first use and then reused; because it is bound to the main looper, posted
		// runnables run on the UI thread whatever thread posts them.
		if (mainHandler==null) {  
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	@Override
	public void getFriends(Context context_, boolean nextPage_, NPAuthFriendsListener listener_) {
		// Friend lists are not supported: any listener receives CODE_NOT_SUPPORT with no data.
		if(listener_ != null) listener_.onResult(CODE_NOT_SUPPORT, null, false, null);
	}
	@Override
	public void getAccessToken(Context context_, NPAuthListener listener_) {
		if(listener_ == null) {
			ToyLog.d("listener parameter is null");
			return;
		}

		String accessToken = mOAuthLoginInstance.getAccessToken(context_);
		if(accessToken != null) {	
			Bundle data = new Bundle();
			data.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken);
			listener_.onResult(NXToyErrorCode.SUCCESS.getCode(), null, data);
		} else {
			listener_.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.getCode(), null, null);
		}

	}
	
	@Override
	public void isConnect(Context context_, NPAuthListener listener_) {
		if(listener_ == null) {
			ToyLog.d("listener parameter is null");
			return;
		}
		
		String accessToken = mOAuthLoginInstance.getAccessToken(context_);
		if(accessToken != null) {
			listener_.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
		}else {
			listener_.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.getCode(), null, null);
		}
	}
	
	@Override
	public boolean isConnected() {
		// Applies the same test as isConnect, but uses the plugin's own application context and
		// returns the result directly.
		String accessToken = mOAuthLoginInstance.getAccessToken(this.applicationContext);
		return accessToken != null;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public int getProviderCode() {
		return NXToyLoginType.LoginTypeNaver.getValue();
	}

	@Override
	public void signIn(Activity activity_, final NXPProviderAuthenticationListener listener_) {
		login(activity_, new NPAuthListener() {			
			@Override
			public void onResult(int errorCode, String errorMsg, Bundle userInfo) {
				// 로그인 실패
				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					listener_.onFailure(new NXPAuthError(errorCode, errorMsg, errorMsg));
					return;
				}
				
				// 로그인 성공
				String id = userInfo.getString("KEY_ID");
				// The default "" keeps toCharArray from failing when the bundle lacks a token; id
				// and email are read without defaults.
				String credential = userInfo.getString("KEY_ACCESSTOKEN", "");
				String email = userInfo.getString("KEY_EMAIL");
				
				// Logs the literal "pw" and a masked email rather than the credential itself.
				ToyLog.d("naver id:" + id + " , pw:" + "pw" + " ,email:" + NXStringUtil.getMaskedEmail(email));
				
				NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(
						NXToyLoginType.LoginTypeNaver.getValue(),
						id,
						credential.toCharArray(),
						email);
				
				listener_.onSuccess(authInfo);
			}
		});
	}

	@Override
	public void refreshAccessToken(final Context context_, final RefreshAccessTokenCallback callback_) {
		final Context applicationContext = context_;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String tokenStatus = mOAuthLoginInstance.refreshAccessToken(applicationContext);
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						if(NXStringUtil.isNullOrEmpty(tokenStatus)) {
							String errorCode = mOAuthLoginInstance.getLastErrorCode(applicationContext).toString();
							String errorDesc = mOAuthLoginInstance.getLastErrorDesc(applicationContext);
							callback_.onFailure(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.getCode(), errorCode, errorDesc);
						} else {
							callback_.onSuccess(BEARER_AUTHENTICATION_PREFIX + tokenStatus);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Although it implements Runnable, Api26CallbackDispatcher calls run directly. run only
	 * schedules the delivery, so control returns to the caller before the listener fires.
	 */
	private static class PendingCallbackTask implements Runnable {
		private final SoftReference<NPAuthListener> softListener;
		private final int errorCode;
		private final String errorMessage;
		private final Bundle bundle;
		
		PendingCallbackTask(SoftReference<NPAuthListener> softListener, int errorCode, String errorMessage, Bundle bundle) {
			this.softListener = softListener;
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.bundle = bundle;
		}

		@Override
		public void run() {
			/*
			 * Dispatches the callback to the main thread after a 1000ms delay.
			 */
			
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The lock is taken at delivery time. If another dispatch consumed and cleared
					// the reference during the delay, get returns null and nothing is delivered.
					synchronized (LOCK_OBJECT) {
						NPAuthListener listener = softListener.get();
						if(listener != null) {
							listener.onResult(errorCode, errorMessage, bundle);
							softListener.clear();
						}
					}
				}
			}, 1000);
			
		}
	}
	
	
	/**
	 * The strategy is chosen once per login handler in its constructor; each implementation must
	 * deliver through the given soft reference and clear it.
	 */
	private interface NaverLoginCallbackDispatcher {
		void dispatchLoginResult(final SoftReference<NPAuthListener> softListener, int errorCode, String errorMessage, Bundle bundle);
	}
	
	/**
	 * Delays only NAVERCHN_FORCE_DESTROYED; every other code goes through a new
	 * DefaultCallbackDispatcher immediately, on the calling thread.
	 */
	private static class Api26CallbackDispatcher implements NaverLoginCallbackDispatcher {

		@Override
		public void dispatchLoginResult(
				final SoftReference<NPAuthListener> softListener, int errorCode,
				String errorMessage, Bundle bundle) {
			
			if(errorCode == NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.getCode()) {
				new PendingCallbackTask(softListener, errorCode, errorMessage, bundle).run();
			} else {
				new DefaultCallbackDispatcher().dispatchLoginResult(softListener, errorCode, errorMessage, bundle);
			}
		}
	}
	
	
	private static class DefaultCallbackDispatcher implements NaverLoginCallbackDispatcher {

		@Override
		public void dispatchLoginResult(
				final SoftReference<NPAuthListener> softListener, int errorCode,
				String errorMessage, Bundle bundle) {
			
			// Delivers synchronously on whichever thread invoked the SDK handler. Doing the get,
			// callback and clear under LOCK_OBJECT limits delivery to once per reference.
			synchronized (LOCK_OBJECT) {
				NPAuthListener listener = softListener.get();
				ToyLog.dd("dispatchLoginResult "
						+ " listener:" + listener
						+ ", errorCode:" + errorCode);
				if(listener != null) {
					listener.onResult(errorCode, errorMessage, bundle);
					softListener.clear();
				} 
			}
		}
		
	}
}
