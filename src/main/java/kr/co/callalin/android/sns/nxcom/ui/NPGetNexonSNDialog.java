/*
 * Shows a login-selection screen and, once the user picks a provider, looks up the account SN for
 * it and hands the result to a registered listener. onClick parses the button tag into a login
 * type. Two routes follow from it. The web route opens a TPA web dialog whose returned token and
 * state are posted in a single request. The native route signs in through the provider plugin,
 * then posts either an id/password request (LoginTypeNXCom) or a membership-id request. Both
 * native requests feed one private callback, which reports success and dismisses, or shows an
 * alert and keeps the dialog open.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Registers itself as the select view's button listener, so every provider button ends in onClick
 * below.
 */
public class NPGetNexonSNDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener{
	public static final String TAG = "NPGetNexonSNDialog";
	
	/**
	 * providerAuthInfo is null on the web token route, and also whenever native TPA is turned off.
	 */
	public interface NXPGetNexonSNListener {
		void onSuccess(@NonNull NXToyNexonSNResult nexonSNResult, @Nullable NXPProviderAuthenticationInfo providerAuthInfo);
		void onFailure(int errorCode, @NonNull String message);
	}

	/**
	 * May be null. Every use is guarded, so without a listener the outcomes are simply dropped,
	 * though a successful lookup still dismisses the dialog.
	 */
	private NXPGetNexonSNListener resultListener;
	
	public static final String KEY_TPATOKEN = "token";
	public static final String KEY_TPASTATE = "state";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_SESSION = "session";
	public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";
	public static final String KEY_TOY_RESULT = "toyresult";
	public static final String KEY_CURRENT_LOGIN_TYPE = "current_login_type";

	/**
	 * All configuration travels in the arguments bundle, which createView, useNative and
	 * getCurrentLoginType read back. The dialog must therefore be built here so that
	 * getArguments() is populated.
	 */
	public static NPGetNexonSNDialog newInstance(@NonNull Activity activity,
										@Nullable String title,
										@Nullable String desc,
										boolean useNativeTPA,
										int currentLoginType) {
		NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();
		Bundle args = new Bundle();
		
		int theme = NPDialogBase.getToyDefaultTheme(activity);
		args.putInt("android:theme", theme);
		args.putBoolean(KEY_USE_NATIVE_TPA, useNativeTPA);
		args.putInt(KEY_CURRENT_LOGIN_TYPE, currentLoginType);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_DESCRIPTION, desc);
		
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public View createView() {
		// Inflated with the application context, not the activity.
		NXPLoginSelectView loginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
		
		ToyLog.it(NXToyIntegrationTestCode.UseTPA, "CreateView with TPA.");

		NXToyLocaleManager localeManager = getLocaleManager();

		Bundle bundle = getArguments();

		// Title
		String title = bundle.getString(KEY_TITLE, null);
		// A null or empty title falls back to the localized login string; the description below
		// uses the same rule.
		if(NXStringUtil.isNullOrEmpty(title)) {
			title = localeManager.getString(R.string.nplogin_login);
		}

		loginSelectView.setTitleText(title);

		String description = bundle.getString(KEY_DESCRIPTION, null);
		if (NXStringUtil.isNullOrEmpty(description)) {
			description = localeManager.getString(R.string.np_login_guide_msg);
		}

		loginSelectView.setDescriptionText(description);
		
		// The five login types are reordered by sortDisplayPriority with its return value ignored,
		// so the fixed-size Arrays.asList list is sorted in place.
		List<Integer> membership = getMembershipList();
		NPLoginUIUtil.sortDisplayPriority(membership);
		
		loginSelectView.setMembershipList(membership);
		
		loginSelectView.setOnLoginButtonClickListener(this);
		// The close button goes through onBackPressed, so it reports the same user-canceled
		// failure as the back key.
		loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		return loginSelectView;
	}
	
	private boolean useNative() {
		Bundle bundle = getArguments();
		// Defaults to true when the flag is absent.
		return bundle.getBoolean(KEY_USE_NATIVE_TPA, true);
	}
	
	private int getCurrentLoginType() {
		Bundle bundle = getArguments();
		// Defaults to LoginTypeNotLogined, which differs from every selectable type, so
		// getNexonSNFromNative then always logs the provider out first.
		return bundle.getInt(KEY_CURRENT_LOGIN_TYPE, NXToyLoginType.LoginTypeNotLogined.getValue());
	}
	
	private List<Integer> getMembershipList() {
		return Arrays.asList(
				NXToyLoginType.LoginTypeNXCom.getValue(),
				NXToyLoginType.LoginTypeFaceBook.getValue(),
				NXToyLoginType.LoginTypeGoogle.getValue(),
				NXToyLoginType.LoginTypeNaver.getValue(),
				NXToyLoginType.LoginTypeApple.getValue());
	}
	
	@Override
	public void onBackPressed() {
		// While a request or sign-in is showing progress, back does nothing. This keeps a cancel
		// from being reported ahead of a success that may still arrive.
		if(isShowingProgressDialog()) {
			return;
		}
		
		if(resultListener != null) {
			// Cancel is reported before super closes the dialog.
			resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
		}

		super.onBackPressed();
	}
	
	public void setResultListener(NXPGetNexonSNListener listener) {
		resultListener = listener;
	}

	/**********************************************
	 *   Get Nexon SN
	 *
	 ***********************************************/

	private void getNexonSNFromWeb(final int type) {
		// The provider is needed here only for its service name. An unknown type is logged and the
		// click is ignored.
		final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(type);
		if(authPlugin == null) {
			ToyLog.e("authPlugin is null. loginType:" + type);
			return;
		}

		final String serviceName = authPlugin.getServiceName();
		ToyLog.d("Login TPA : " + serviceName);

		NXPNXComLoginByTPADialog fragment = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);
		// A token and state lead on to the SN request. A failure only shows a toast and leaves
		// this dialog open so another provider can be chosen.
		fragment.setResultListener(new NXPNXComLoginByTPADialog.WebTPACallback() {
			@Override
			public void onSuccess(@NonNull String token, @NonNull String state) {
				requestNexonSNWithToken(token, state);
			}

			@Override
			public void onFailure(@NonNull String message) {
				NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
			}
		});
		fragment.setCloseListener(new NXPNXComLoginByTPADialog.WebTPACloseCallback() {
			@Override
			public void onClose() {
				// The toast reads as the localized cancel text, a space, then the code in
				// parentheses, e.g. "<cancel text> (<code>)".
				int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
				String message = getLocaleManager().getString(R.string.npres_logincancel);
				message = message + " (" + errorCode + ")";

				NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
			}
		});
		fragment.showDialog(getActivity(), "NPDialogBase");
	}

	private void getNexonSNFromNative(final int type) {
		final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(type);
		if (authPlugin == null) {
			ToyLog.d("authPlugin is null!! loginType:" + type);
			return;
		}

		// Choosing a provider other than the current login type logs that plugin out first.
		// Sign-in then proceeds from the logout callback whatever it reports. Choosing the current
		// type signs in directly.
		if(getCurrentLoginType() != type) {
			authPlugin.logout(getActivity(), new NPAuthListener() {
				@Override
				public void onResult(int serviceLoginType, String purchaseKey, Bundle bundle) {
					getNexonSNWithProvider(authPlugin);
				}
			});
		} else {
			getNexonSNWithProvider(authPlugin);
		}
	}

	@SuppressWarnings("unchecked")
	private void getNexonSNWithProvider(@NonNull final NPAuthPlugin authPlugin) {
		// Only plugins that also implement NXPSignIn can sign in natively. Others are logged and
		// ignored before any progress dialog appears.
		if(!(authPlugin instanceof NXPSignIn)) {
			ToyLog.e("Can not support type. serviceName:" + authPlugin.getServiceName());
			return;
		}

		// Progress is dismissed in both signIn outcomes before the next step runs, because
		// requestNexonSNWithAuthInfo shows its own progress.
		showProgressDialog();

		((NXPSignIn)authPlugin).signIn(getActivity(), new NXPProviderAuthenticationListener() {
			@Override
			public void onSuccess(@NonNull NXPProviderAuthenticationInfo providerAuthInfo) {
				dismissProgressDialog();

				requestNexonSNWithAuthInfo(providerAuthInfo);
			}

			@Override
			public void onFailure(int errorCode, String message) {
				dismissProgressDialog();
				showSignInErrorMessageUsingToast(errorCode, message);
			}
		});
	}

	/**********************************************
	 *   Request Nexon SN With Provider Auth Info
	 *
	 ***********************************************/

	private interface GetNexonSNCallback {
		/**
		 * Lets the id/password and membership requests share the single success/failure handling
		 * built in requestNexonSNWithAuthInfo.
		 */
		void onSuccess(@NonNull NXToyNexonSNResult nexonSNResult);
		void onFailure(@NonNull String errorText);
	}

	@NonNull
	private NXToyLocaleManager getLocaleManager() {
		return NXToyLocaleManager.getInstance(applicationContext);
	}

	private void showSignInErrorMessageUsingToast(int errorCode, String message) {
		ToyLog.d("original errorCode:" + errorCode + " , message:" + message);

		// The four provider-specific cancel codes are normalized to LOGIN_USER_CANCELED with the
		// localized cancel text. Any other code keeps its original message.
		if(errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() ||
				errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode() ||
				errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode()||
				errorCode == NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()) {
			errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
			message = getLocaleManager().getString(R.string.npres_logincancel);
		}

		// No space is added before the code, e.g. message "failed" with code 5 becomes
		// "failed(5)".
		message = message + "(" + errorCode + ")";
		NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
	}
	
	private void requestNexonSNWithToken(String redirectToken, String redirectState) {
		showProgressDialog();
		
		NXToyGetNexonSNByTPARequest request = new NXToyGetNexonSNByTPARequest(redirectToken, redirectState);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				ToyLog.d("nxtoyNexonsnResult:" + result);
				dismissProgressDialog();
				
				// On any error code an alert is shown and the dialog stays open for another try.
				if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					showAlertMessage(result.errorText);
					return;
				}

				if(resultListener != null) {
					NXToyNexonSNResult successResult = (NXToyNexonSNResult)result;
					// The string form is filled from the numeric SN, e.g. 123 becomes "123", so
					// both fields are set just as convertToNexonSNResult sets them on the
					// membership route.
					successResult.result.nexonSNString = Long.toString(successResult.result.nexonSN);
					
					resultListener.onSuccess(successResult, null);
				}
				
				// Dismisses after success even when no listener is registered.
				dismiss();
			}
		});
	}
	
	private void requestNexonSNWithAuthInfo(@NonNull final NXPProviderAuthenticationInfo authInfo) {
		showProgressDialog();

		// On success, authInfo is passed on only when native TPA is enabled and is not cleared
		// here. On failure its password chars are cleared before the alert appears.
		GetNexonSNCallback getNexonSNCallback = new GetNexonSNCallback() {
			@Override
			public void onSuccess(@NonNull NXToyNexonSNResult nexonSNResult) {
				dismissProgressDialog();

				NXPProviderAuthenticationInfo tempAuthInfo = null;
				if (useNative()) {
					tempAuthInfo = authInfo;
				}

				if (resultListener != null) {
					resultListener.onSuccess(nexonSNResult, tempAuthInfo);
				}

				dismiss();
			}

			@Override
			public void onFailure(@NonNull String errorText) {
				dismissProgressDialog();
				authInfo.clearPasswordChars();

				showAlertMessage(errorText);
			}
		};

		// LoginTypeNXCom authenticates with id and password. Every other type is looked up by
		// membership id.
		if(authInfo.getLoginType() == NXToyLoginType.LoginTypeNXCom.getValue()) {
			getNexonSNByNexonAuthInfo(authInfo, getNexonSNCallback);
		} else {
			getNexonSNByMembershipInfo(authInfo, getNexonSNCallback);
		}
	}

	private void getNexonSNByNexonAuthInfo(@NonNull final NXPProviderAuthenticationInfo authInfo,
										   @NonNull final GetNexonSNCallback getNexonSNCallback) {
		char[] password = authInfo.getPasswordChars();
		// A null or empty password fails at once with no network call. The shared failure handler
		// then clears the chars and shows "password is empty".
		if(NXCharUtil.isNullOrEmpty(password)) {
			getNexonSNCallback.onFailure("password is empty");
			return;
		}

		// The char array itself is handed to the request, and the failure handler later clears it
		// in place.
		NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(authInfo.getId(), password);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					NXToyNexonSNResult nexonSNResult = (NXToyNexonSNResult)result;
					nexonSNResult.result.nexonSNString = String.valueOf(nexonSNResult.result.nexonSN);

					getNexonSNCallback.onSuccess(nexonSNResult);
				} else {
					getNexonSNCallback.onFailure(result.errorText);
				}
			}
		});
	}

	private void getNexonSNByMembershipInfo(@NonNull final NXPProviderAuthenticationInfo authInfo,
											@NonNull final GetNexonSNCallback getNexonSNCallback) {
		String password = null;
		// Only LoginTypeNaver sends a password, converted to a String. Every other type sends
		// null.
		if(authInfo.getLoginType() == NXToyLoginType.LoginTypeNaver.getValue()) {
			char[] chars = authInfo.getPasswordChars();
			if(chars != null) {
				password = new String(chars);
			}
		}

		NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(authInfo.getLoginType(),
				authInfo.getId(), authInfo.getFbBizToken(), password);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				ToyLog.d("getNexonSNResult:" + result);

				if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					getNexonSNCallback.onFailure(result.errorText);
					return;
				}

				// On success this route returns a different result class, whose SN is a string
				// rather than a long.
				NXToyGetNexonSNByMembershipIdResult getNexonSNResult = (NXToyGetNexonSNByMembershipIdResult)result;
				NXToyNexonSNResult nexonSNResult = convertToNexonSNResult(getNexonSNResult);

				getNexonSNCallback.onSuccess(nexonSNResult);
			}
		});
	}

	/**
	 * The string SN is copied as is and then parsed into the long field, e.g. "12345" gives 12345.
	 * A non-numeric value leaves nexonSN as the new result was constructed and is only logged.
	 */
	private NXToyNexonSNResult convertToNexonSNResult(@NonNull NXToyGetNexonSNByMembershipIdResult getNexonSNResult) {
		NXToyNexonSNResult nexonSNResult = new NXToyNexonSNResult();
		nexonSNResult.result.memSNUuid = getNexonSNResult.result.memSNUuid;
		nexonSNResult.result.nexonSNString = getNexonSNResult.result.nexonSN;

		try {
			nexonSNResult.result.nexonSN = Long.valueOf(nexonSNResult.result.nexonSNString);
		} catch(NumberFormatException e) {
			ToyLog.d("numberFormatException e:" + e);
		}

		return nexonSNResult;
	}

	/**********************************************
	 *   Alert
	 *
	 ***********************************************/

	private void showAlertMessage(@NonNull String message) {
		Activity activity = getActivity();
		// When the fragment is detached from its activity, the alert is skipped without notice.
		if(activity == null) {
			return;
		}

		NXToyLocaleManager localeManager = getLocaleManager();

		String confirm = localeManager.getString(R.string.confirm);

		// The confirm button has no listener, so pressing it only closes the alert.
		new NXPAlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(confirm, null)
				.show();
	}

	/**********************************************
	 *   Button Click Listener
	 *
	 ***********************************************/

	@Override
	public void onClick(@NonNull String tag) {
		int type;
		// The tag carries the login type number as text. A tag that cannot be parsed is logged and
		// the click is ignored.
		try {
			type = Integer.parseInt(tag);
		} catch (NumberFormatException e) {
			ToyLog.e("parse failed. tag:" + tag + ", exception:" + e);
			return;
		}

		// The web route is taken only when native TPA is off and the type is not LoginTypeNXCom.
		// For example, with native off, NXCom still goes to getNexonSNFromNative, while any other
		// type goes to the web dialog.
		if(!useNative() && type != NXToyLoginType.LoginTypeNXCom.getValue()) {
			getNexonSNFromWeb(type);
		} else {
			getNexonSNFromNative(type);
		}
	}
}
