/*
 * Connects an external account service to the NPAuthPlugin framework. login shows
 * NPNXNetAuthDialog; after it closes successfully, the ticket it returns is exchanged for tokens,
 * and then the user id is fetched, each step an asynchronous request whose callback starts the
 * next one and whose end result goes to the caller's NPAuthListener. Session state (tokens,
 * expiry, user data) is shared through the NPNXNetSessionManager singleton, which logout,
 * getUserInfo, getAccessToken and validateToken read or clear. The product id, secret key and
 * redirect uri are kept in preferences by setNXNetInfo and read back by getNXNetInfo, and login
 * refuses to start unless all three are set. Server error codes are translated to NXToyErrorCode
 * values by getNXNetErrorCode before being reported.
 */
package kr.co.callalin.android.sns.nxnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetProfileNameRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetGetUserIdRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetLogoutRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetRefreshTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetRequestListener;
import kr.co.callalin.android.sns.nxnet.api.request.NPNXNetValidateTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

/**
 * Nexon.Net 로그인 구현을 위한 클래스
 */
public class NPNexonNet extends NPAuthPlugin
{
	/**
	 * Rebuilt on every login call; its errorCode, errorDetail and bundle are read only after the
	 * dialog is dismissed.
	 */
	private NPNXNetAuthDialog authDialog;
	/**
	 * Created at the start of login and shown once the dialog succeeds. It is dismissed either
	 * when the token exchange fails or in getUserId's callback, so it stays up across both network
	 * steps.
	 */
	private NXProgressDialog progressDialog;
	/**
	 * Divisor that turns System.currentTimeMillis() into seconds so it can be compared with the
	 * stored token expiry in isNotTokenExpiration.
	 */
	public static final int DATE_SECOND = 1000;
	public static final String SERVICE_NAME = "nexonNet";

	public static final String CODE_TICKET = "ticket";
	/**
	 * These three strings are both the preference keys and the map keys that setNXNetInfo expects
	 * in its argument.
	 */
	public static final String CODE_PREF_KEY_PRODUCT_ID = "nexonNetProductId";
	public static final String CODE_PREF_KEY_SECRET_KEY = "nexonNetSecretKey";
	public static final String CODE_PREF_KEY_REDIRECT_URI = "nexonNetRedirectUri";

	/**
	 * Static, so the last ticket from a successful dialog is shared by every instance; login
	 * writes it and getNXNetAccessToken reads it.
	 */
	private static String ticket;

	public NPNexonNet(Context context)
	{
		super(context);
		// Loads the saved session only if the manager does not already hold one.
		init(context);
	}

	@Override
	public void login(final Activity activity, final NPAuthListener listener) {
		ToyLog.d("NXMP SDK : Nexon.net Login Start");

		progressDialog = new NXProgressDialog(activity);
		NPNXNetInfo nxNetInfo = this.getNXNetInfo();
		// The stored session is cleared before the checks below, so a login that fails validation
		// still leaves the user disconnected.
		NPNXNetSessionManager.getInstance(applicationContext).remove();
		if (activity == null) {

			ToyLog.d("NXMP SDK : Nexon.net Activity is null");

			if (listener != null) {
				listener.onResult(NXToyErrorCode.NXNET_AUTH_FAIL.getCode(), "Activity is null", null);
			}
			return;
		}

		// existInfo needs all three credentials; without them the dialog is never shown.
		if (existInfo(nxNetInfo) == false) {

			ToyLog.d("NXMP SDK : Nexon.net Product id, secret Key or redirect uri is null");

			if (listener != null) {
				listener.onResult(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(), "Product id, secret key or redirect uri is null", null);
			}
			return;
		}


		authDialog = new NPNXNetAuthDialog(activity, nxNetInfo);
		authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				ToyLog.d("NXMP SDK : Nexon.net Login Dialog onDismiss");

				// Success path: keep the ticket, show the spinner, exchange the ticket for tokens,
				// and then fetch the user id. The caller's listener is finally called from
				// getUserId or from the failure branch below.
				if(authDialog.errorCode == NXToyErrorCode.SUCCESS.getCode())
				{
					progressDialog.show();

					// The ticket is read with an empty default; getNXNetAccessToken checks it
					// again before any request is sent.
					ticket = authDialog.bundle.getString("ticket", "");

					getNXNetAccessToken(activity, new NPNXNetRequestListener() {
						@Override
						public void onComplete(NPNXNetResult result) {

							ToyLog.d("NXMP SDK : Nexon.net Get AccessToken : " + result.toString());

							// On failure the spinner is closed and the half-built session is
							// removed, so isConnected reports false afterwards.
							if(result.error_code == NXToyErrorCode.SUCCESS.getCode())
							{
								getUserId(activity, listener);
							}else{
								progressDialog.dismiss();
								NPNXNetSessionManager.getInstance(applicationContext).remove();
								listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
							}
						}
					});
				}else{
					if(listener != null)
					{
						// Dialog failures are passed on with the dialog's own code, detail and
						// bundle, without going through getNXNetErrorCode.
						listener.onResult(authDialog.errorCode, authDialog.errorDetail, authDialog.bundle);
					}
				}
			}
		});
		authDialog.show();
	}

	/**
	 * With no access token, logout only clears the local session and reports SUCCESS without a
	 * network call. Otherwise it sends a logout request first.
	 */
	@Override
    public void logout(Context context, final NPAuthListener listener) {

		this.init(context);

		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(context);

		if(NXStringUtil.isNull(sessionManager.getSession().getAccessToken()))
		{
			sessionManager.remove();

			if(listener != null)
			{
				listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			}
			return;
		}

		NPNXNetLogoutRequest request = new NPNXNetLogoutRequest(context, sessionManager.getSession());
		request.setListener(new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {
				ToyLog.d("NXMP SDK : Nexon.net Logout Result : " + result.toString());
				// The server result is only logged: the session is cleared and SUCCESS is reported
				// whatever the response was.
				sessionManager.remove();

				if(listener != null)
				{
					listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
				}
			}
		});
		request.execAsync();
	}

	/**
	 * Refreshes the token if it has expired, then fetches the profile name. On success the bundle
	 * carries KEY_ID set to user_no and KEY_PERSON_NAME set to profile_name.
	 */
	@Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {
		init(applicationContext);
		refreshToken(applicationContext, new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {
				if(result.error_code == NXToyErrorCode.SUCCESS.getCode())
				{
					getNXNetProfileName(applicationContext, new NPNXNetRequestListener() {
						@Override
						public void onComplete(NPNXNetResult result) {
							ToyLog.d("NXMP SDK : Nexon.net UserInfo : " + result.toString());

							if(result.error_code == NXToyErrorCode.SUCCESS.getCode())
							{
								NPNXNetGetProfileNameResult profileNameResult = (NPNXNetGetProfileNameResult) result;

								Bundle bundle = new Bundle();
								bundle.putString("KEY_ID", profileNameResult.user_no);
								bundle.putString("KEY_PERSON_NAME", profileNameResult.profile_name);
								if (listener != null) {
									listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
								}
							}else{
								// A profile lookup failure clears the session. The refresh failure
								// branch below reports the error but keeps the session.
								NPNXNetSessionManager.getInstance(applicationContext).remove();

								if(listener != null)
								{
									listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
								}
							}
						}
					});
				}else{
					// Failures from refreshToken, including a missing refresh token, are
					// translated here. The session is left as it is.
					listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
				}
			}
		});
	}

	/**
	 * Friend lists are not offered by this plugin; the listener always gets CODE_NOT_SUPPORT.
	 */
	@Override
	public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener npAuthFriendsListener) {
		if(npAuthFriendsListener != null)
		{
			npAuthFriendsListener.onResult(CODE_NOT_SUPPORT, "Do not support", false, null);
		}
	}

	/**
	 * Returns the cached access token without checking its expiry or refreshing it. An empty token
	 * clears the session and reports NXNET_INVALID_ACCESS_TOKEN.
	 */
	@Override
    public void getAccessToken(Context context, NPAuthListener listener) {
		String accessToken = NPNXNetSessionManager.getInstance(context).getSession().getAccessToken();
		if (NXStringUtil.isNull(accessToken) == true) {

			ToyLog.d("NXMP SDK : Nexon.net AccessToken is null");

			NPNXNetSessionManager.getInstance(context).remove();
			listener.onResult(NXToyErrorCode.NXNET_INVALID_ACCESS_TOKEN.getCode(), "Accesstoeken is null", null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("KEY_SNS_NAME", "NXNet");
			bundle.putString("KEY_ACCESSTOKEN", accessToken);
			listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
		}
	}

	@Override
    public void isConnect(Context context, NPAuthListener listener)
	{
		// Reports the isConnected result through the listener, with NXNET_NOT_CONNECT when there
		// is no token.
		if(isConnected())
		{
			if(listener != null)
			{
				listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			}
		}else
		{
			if(listener != null)
			{
				listener.onResult(NXToyErrorCode.NXNET_NOT_CONNECT.getCode(), "NXNet account is not connect.", null);
			}
		}
	}
	
	@Override
	public boolean isConnected() {
		// "Connected" only means the stored session has an access token; expiry is not considered.
		if (NXStringUtil.isNotNull(NPNXNetSessionManager.getInstance(applicationContext).getSession().getAccessToken()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Asks the server whether the stored access token is still valid. A missing token fails at
	 * once without a request.
	 */
	public void validateToken(Context context, final NPAuthListener listener) {
		init(context);
		NPNXNetSession session = NPNXNetSessionManager.getInstance(context).getSession();
		if(NXStringUtil.isNull(session.getAccessToken()))
		{
			listener.onResult(NXToyErrorCode.NXNET_INVALID_ACCESS_TOKEN.getCode(), "Accesstoken is null", null);
			return;
		}
		NPNXNetValidateTokenRequest request = new NPNXNetValidateTokenRequest(context, session);
		request.setListener(new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {
				
				// Raw code 0 counts as success here. Since getNXNetErrorCode maps 0 to
				// NXNET_AUTH_FAIL, it is only reached with nonzero codes. This branch reports
				// error_message rather than error_description.
				if(result.error_code == 0)
				{
					if(listener != null)
					{
						listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
					}
				}else
				{
					if(listener != null)
					{
						listener.onResult(getNXNetErrorCode(result.error_code), result.error_message, null);
					}
				}
			}
		});
		request.execAsync();
	}
	/**
	 * 넥슨넷 AccessToken을 발급 받는 메소드. 토큰 발급 후 자동으로 세션에 저장
	 * 
	 * @param context ApplicationContext
	 * @param requestListener NPNXNetRequestListener
	 * @see NPNXNetRequestListener
	 */
	private void getNXNetAccessToken(Context context, final NPNXNetRequestListener requestListener) {
		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(context);
		final NPNXNetSession nxNetSession = sessionManager.getSession();
		NPNXNetInfo nxNetInfo = getNXNetInfo();
		
		// A missing ticket or missing credentials is answered at once through the listener with a
		// locally built failure result, and no request is sent.
		if (NXStringUtil.isNull(ticket) || !existInfo(nxNetInfo)) {

			ToyLog.d("NXMP SDK : Nexon.net Ticket or nxNetInfo is null");

			requestListener.onComplete(new NPNXNetResult(NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode(),
					"Product id, sercret key or ticket is null", ""));
			return;
		}
		
		// The ticket is set only on this freshly read info object; the stored preferences are not
		// changed.
		nxNetInfo.setTicket(ticket);
		NPNXNetGetTokenRequest getTokenRequest = new NPNXNetGetTokenRequest(context, nxNetSession);
		getTokenRequest.setNxNetInfo(nxNetInfo);
		getTokenRequest.setListener(new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {

				ToyLog.d("NXMP SDK : Neonx.net GetToken : " + result.toString());

				// On success the tokens and expiry are written into the session and saved through
				// setSession before the listener runs, so getUserId can read the new token from
				// the manager.
				if (result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
					NPNXNetGetTokenResult getTokenResult = (NPNXNetGetTokenResult) result;
					nxNetSession.setAccessToken(getTokenResult.token);
					nxNetSession.setRefreshToken(getTokenResult.refresh_token);
					// expires_in is stored unchanged; isNotTokenExpiration later compares it with
					// the current time in epoch seconds.
					nxNetSession.setTokenExpires(getTokenResult.expires_in);
					sessionManager.setSession(nxNetSession);
				}
				
				if (requestListener != null) {
					requestListener.onComplete(result);
				}
			}
		});
		getTokenRequest.execAsync();
	}
	
	/**
	 * 넥슨넷 유저 이름를 취득하는 메소드
	 * 
	 * @param context ApplicationContext
	 * @param requestListener NPNXNetRequestListener
	 * @see NPNXNetRequestListener
	 */
	private void getNXNetProfileName(Context context, final NPNXNetRequestListener requestListener) {
		// Uses whatever session the manager holds now; getUserInfo calls this only after
		// refreshToken has reported success.
		NPNXNetSession session = NPNXNetSessionManager.getInstance(context).getSession();
		NPNXNetGetProfileNameRequest getProfileNameRequest = new NPNXNetGetProfileNameRequest(context, session);
		getProfileNameRequest.setListener(new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {
				ToyLog.d("NXMP SDK : Nexon.net GetProfilename : " + result.toString());
				if (requestListener != null) {
					requestListener.onComplete(result);
				}
			}
		});
		getProfileNameRequest.execAsync();
	}
	
	/**
	 * 넥슨넷 유저 아이디를 취득하는 메소드
	 * 
	 * @param applicationContext ApplicationContext
	 * @param listener NPAuthListener
	 * @see NPAuthListener
	 */
	private void getUserId(final Context applicationContext, final NPAuthListener listener) {
		// The user id and number are set on this session object in the callback below.
		final NPNXNetSession nxNetSession = NPNXNetSessionManager.getInstance(applicationContext).getSession();
		NPNXNetGetUserIdRequest userIdRequest = new NPNXNetGetUserIdRequest(applicationContext, nxNetSession);

		userIdRequest.setListener(new NPNXNetRequestListener() {
			@Override
			public void onComplete(NPNXNetResult result) {
				// Dismissed first on both outcomes, because this callback ends the login chain.
				progressDialog.dismiss();

				ToyLog.d("NXMP SDK : Nexon.Net Get User Id : " + result.toString());

				if (result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
					NPNXNetGetUserIdResult userIdResult = (NPNXNetGetUserIdResult) result;
					nxNetSession.setUserId(userIdResult.user_id);
					nxNetSession.setUserNo(userIdResult.user_no);

					if (listener != null) {
						Bundle bundle = new Bundle();
						// KEY_ID carries the user number, not user_id, which matches the KEY_ID
						// that getUserInfo returns.
						bundle.putString("KEY_ID", nxNetSession.getUserNo());
						bundle.putString("KEY_ACCESSTOKEN", nxNetSession.getAccessToken());
						// The success code is forwarded unchanged, without going through
						// getNXNetErrorCode.
						listener.onResult(result.error_code, result.error_description, bundle);
					}
				} else {
					NPNXNetSessionManager.getInstance(applicationContext).remove();

					if (listener != null) {
						listener.onResult(getNXNetErrorCode(result.error_code), result.error_description, null);
					}
				}
			}
		});
		userIdRequest.execAsync();
	}
	
	/**
	 * <p>
	 * 넥슨넷 access token를 갱신하는메소드<br>
	 * access token expire time을 확인해 expire 전이면 requestListener의 onComplete를 error_code 0으로 바로 호출한다.
	 * 갱신 성공시에는 새 토큰을 세션에 저장한 뒤 결과를 requestListener의 onComplete로 전달 한다.
	 * </p>
	 * 
	 * @param context ApplicationContext
	 * @param requestListener NPNXNetRequestListener
	 * @see NPNXNetRequestListener
	 */
	private void refreshToken(Context context, final NPNXNetRequestListener requestListener) {
		final NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(context);
		final NPNXNetSession nxNetSession = sessionManager.getSession();
		String refreshToken = nxNetSession.getRefreshToken();
		
		// access token이 expire 전이면 refresh token 하지 않고 바로 onComplete 호출
		if(isNotTokenExpiration(nxNetSession.getTokenExpires()))
		{
			ToyLog.d("NXMP SDK : Nexon.net Accesstoken is not expiration");
			
			if(requestListener != null)
			{
				// A bare NPNXNetResult is enough because getUserInfo only reads error_code before
				// moving on to the profile request.
				requestListener.onComplete(new NPNXNetResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			}
			return;
		}
		
		// Without a refresh token an expired session cannot be renewed, and
		// NXNET_INVALID_REFRESH_TOKEN is returned with the session left in place.
		if (NXStringUtil.isNotNull(refreshToken)) {
			NPNXNetInfo nxNetInfo = this.getNXNetInfo();
			NPNXNetRefreshTokenRequest refreshTokenRequest = new NPNXNetRefreshTokenRequest(context, nxNetSession);
			refreshTokenRequest.setNxNetInfo(nxNetInfo);
			refreshTokenRequest.setListener(new NPNXNetRequestListener() {
				@Override
				public void onComplete(NPNXNetResult result) {

					ToyLog.d("NXMP SDK : Nexon.net Get Refreshtoken : " + result.toString());

					// A successful refresh replaces the access token, refresh token and expiry
					// together and saves them before the listener is called.
					if (result.error_code == NXToyErrorCode.SUCCESS.getCode()) {
						NPNXNetRefreshTokenResult refreshTokenResult = (NPNXNetRefreshTokenResult) result;
						nxNetSession.setAccessToken(refreshTokenResult.token);
						nxNetSession.setRefreshToken(refreshTokenResult.refresh_token);
						nxNetSession.setTokenExpires(refreshTokenResult.expires_in);
						sessionManager.setSession(nxNetSession);
					}

					if (requestListener != null) {
						requestListener.onComplete(result);
					}
				}
			});
			refreshTokenRequest.execAsync();
		} else {

			ToyLog.d("NXMP SDK : Nexon.net Refreshtoken is null or empty");

			requestListener.onComplete(new NPNXNetResult(NXToyErrorCode.NXNET_INVALID_REFRESH_TOKEN.getCode(), "Refreshtoken is null", ""));
		}
	}

	/**
	 * Loads from storage only when the manager holds no session, so calling this again does not
	 * overwrite an in-memory session.
	 */
	private void init(Context context) {
		NPNXNetSessionManager sessionManager = NPNXNetSessionManager.getInstance(context);
		if(sessionManager.getSession() == null) {
			sessionManager.load();
		}
	}

	/**
	 * Example: at 5,000,000 ms the current time is 5,000 seconds; an expiry of 5,600 gives true
	 * (still valid), and one of 4,900 gives false, which starts a refresh.
	 */
	private boolean isNotTokenExpiration(long expires) {
		return (System.currentTimeMillis() / DATE_SECOND) < expires;
	}
	
	/**
	 * NXNetInfo의 product id, secret key, redirect uri가 모두 설정되어 있는지 확인하는 메소드
	 * 
	 * @param nxNetInfo NPNXNetInfo
	 * @return 모두 설정되어 있으면 true
	 */
	public boolean existInfo(NPNXNetInfo nxNetInfo) {
		// The checks short-circuit, so the first missing value makes the result false.
		return (NXStringUtil.isNotNull(nxNetInfo.getProductId())
				&& NXStringUtil.isNotNull(nxNetInfo.getSecretKey())
				&& NXStringUtil.isNotNull(nxNetInfo.getRedirectUri()));
	}

	/**
	 * 외부에서 NXNetInfo를 설정하기위한 함수
	 * @param nxNetInfo product id, secret key, redirect uri를 담은 맵
	 */
	public void setNXNetInfo(Map<String,String> nxNetInfo) {
		// Each key is written and committed separately; a key absent from the map is stored with
		// the null value that the map returns.
		this.getEditor().putString(NPNexonNet.CODE_PREF_KEY_PRODUCT_ID, nxNetInfo.get(NPNexonNet.CODE_PREF_KEY_PRODUCT_ID)).commit();
		this.getEditor().putString(NPNexonNet.CODE_PREF_KEY_SECRET_KEY, nxNetInfo.get(NPNexonNet.CODE_PREF_KEY_SECRET_KEY)).commit();
		this.getEditor().putString(NPNexonNet.CODE_PREF_KEY_REDIRECT_URI, nxNetInfo.get(NPNexonNet.CODE_PREF_KEY_REDIRECT_URI)).commit();
	}

	/**
	 * 로컬에 저장된 NXNetInfo를 불러오는 함수
	 *
	 * @return NPNXNetInfo local NXNetInfo
	 */
	public NPNXNetInfo getNXNetInfo( ) {
		// A new object is built on each call, with empty-string defaults for keys never stored, so
		// changing it (as with setTicket) never touches the preferences.
		NPNXNetInfo nxNetInfo = new NPNXNetInfo();
		nxNetInfo.setProductId(this.getPref().getString(NPNexonNet.CODE_PREF_KEY_PRODUCT_ID, ""));
		nxNetInfo.setSecretKey(this.getPref().getString(NPNexonNet.CODE_PREF_KEY_SECRET_KEY, ""));
		nxNetInfo.setRedirectUri(this.getPref().getString(NPNexonNet.CODE_PREF_KEY_REDIRECT_URI, ""));
		return nxNetInfo;
	}

	/**
	 * 넥슨넷에서 사용하는 에러코드를 전역의 에러 코드로 치환하는 메소드
	 * 
	 * @param originalErrorCode Nexon.net에서 발생한 에러코드
	 * @return 전역에 설정되어 있는 에러코드에 따라 치환된 코드
	 */
	public static int getNXNetErrorCode(int originalErrorCode)
	{
		// Known server codes are mapped to NXToyErrorCode values, and several share one target: 5
		// and 6, 22 and 25, 3 and 52, 993 and 999. Any code not listed is returned unchanged, so
		// 1550 becomes NXNET_EXPIRE_ACCESS_TOKEN while 40 stays 40.
		switch (originalErrorCode)
		{
			case 0:
				return NXToyErrorCode.NXNET_AUTH_FAIL.getCode();
			case 1:
				return NXToyErrorCode.NXNET_INVALID_METHOD.getCode();
			case 2:
				return NXToyErrorCode.NXNET_INVALID_ENDPOINT.getCode();
			case 3:
				return NXToyErrorCode.NXNET_INVALID_ACCESS.getCode();
			case 4:
				return NXToyErrorCode.NXNET_INVALID_JSON_FORMAT.getCode();
			case 5:
			case 6:
				return NXToyErrorCode.NXNET_INVALID_OR_MISSING_PARAMETER.getCode();
			case 7:
				return NXToyErrorCode.NXNET_INVALID_ACCESS_IP.getCode();
			case 21:
				return NXToyErrorCode.NXNET_INVALID_USER_ID.getCode();
			case 22:
			case 25:
				return NXToyErrorCode.NXNET_INVALID_CLIENTID_OR_SECRET_KEY.getCode();
			case 27:
				return NXToyErrorCode.NXNET_INVALID_REQUEST_HEADER.getCode();
			case 51:
				return NXToyErrorCode.NXNET_TOKEN_REQUIRED.getCode();
			case 52:
				return NXToyErrorCode.NXNET_INVALID_ACCESS.getCode();
			case 53:
				return NXToyErrorCode.NXNET_SCOPE_RESTRICTION.getCode();
			case 54:
				return NXToyErrorCode.NXNET_ACCESS_LEVEL_RESTRICTION.getCode();
			case 55:
				return NXToyErrorCode.NXNET_INVALID_TICKET.getCode();
			case 993:
			case 999:
				return NXToyErrorCode.NXNET_SERVER_OR_SYSTEM_ERROR.getCode();
			case 1501:
				return NXToyErrorCode.NXNET_EMAIL_VERIFICATION_REQUIRED.getCode();
			case 1550:
				return NXToyErrorCode.NXNET_EXPIRE_ACCESS_TOKEN.getCode();
			case 1570:
				return NXToyErrorCode.NXNET_ALREADY_LOGGED_IN_DIFFERENT_IP.getCode();
			case 1599:
				return NXToyErrorCode.NXNET_UNKNOWN.getCode();
		}
		return originalErrorCode;
	}

	/**
	 * The service name is the SERVICE_NAME constant.
	 */
	@Override
	public String getServiceName() { return SERVICE_NAME; }
}
