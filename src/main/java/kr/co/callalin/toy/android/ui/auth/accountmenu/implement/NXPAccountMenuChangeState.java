/*
 * Shows the account-change screen of the account menu and runs the switch to another login
 * provider. createView saves the dialog, activity, listener, account and current login type in
 * fields that every later method uses, so it must run first. Tapping a provider button calls
 * changeAccount, which shows a loading dialog and hands loginListener to the account.
 * loginListener branches on the error code: recovering a user in the withdrawal-grace period
 * (through recoverUserListener), resolving an already-logged-in user (which calls loginListener
 * again), or reporting success. Back swaps the dialog to a new initial state.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuChangeView;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuChangeState implements NXPAccountMenuState {
	/** 계정 메뉴창 다이얼로그 */
	private NXPAccountMenuDialog accountMenuDialog;
	/** 현재 액티비티 */
	private Activity activity;
	/** 로그인 로딩 다이얼로그 */
	private NPLoadingDialog loadingDialog;
	/** 지역화 매니저 */
	private NXToyLocaleManager localeManager;
	/** 계정 변경 결과 리스너 */
	private NPListener listener;
	/** NXPAccount 클래스 */
	private NPAccount account;
	
	/** 계정 변경 레이아웃 */
	private NXPAccountMenuChangeView changeView;
	/** 현재 로그인 타입 */
	private int currentLoginType;
	
	@Override
	public View createView(NXPAccountMenuDialog accountMenuDialog) {
		this.accountMenuDialog = accountMenuDialog;
		activity = this.accountMenuDialog.getActivity();
		listener = accountMenuDialog.getToyResultListener();
		account = NPAccount.getInstance(activity);
		// Read once when the view is built, so the success branch later compares against the login
		// type in use before the change.
		currentLoginType = account.getLoginType();
		loadingDialog = new NPLoadingDialog(activity);
		
		Context context = activity.getApplicationContext();
		localeManager = NXToyLocaleManager.getInstance(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent and cast, so the layout's root must be an
		// NXPAccountMenuChangeView.
		changeView = (NXPAccountMenuChangeView) layoutInflater.inflate(R.layout.nxp_account_menu_change, null);
		
		NXToyCommonPreferenceController toyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
		// tpa 사용 여부
		boolean getUseTPA = toyCommonPreferenceController.useTPA();
		boolean useNexonCI = NPOptionManager.getInstance().getOptions().useNexonCI();
		boolean useArenaKRPCEnv = toyCommonPreferenceController.isAvailableGbKrpcEnvironment();
		boolean useArenaEnv = toyCommonPreferenceController.isAvailableGbArenaEnvironment();
		
		// The title image is shown if any one of the three flags is true. If none is, the layout's
		// own visibility stays.
		if (useArenaKRPCEnv || getUseTPA || useNexonCI) {
			changeView.setTitleImageVisibility(View.VISIBLE);
		}
		
		if (useArenaEnv) {
			// This runs after changeView is assigned, so the null guard in
			// setTermsAndPrivacyPolicy passes here.
			setTermsAndPrivacyPolicy();
		}

		// The list passed to newInstance is read back from the dialog arguments and ordered for
		// display before the view gets it.
		ArrayList<Integer> membershipList = accountMenuDialog.getArguments().getIntegerArrayList(NXPAccountMenuDialog.KEY_MEMBERSHIP);
		NPLoginUIUtil.sortDisplayPriority(membershipList);
		
		changeView.setAccountDescription(currentLoginType);
		changeView.setMembershipList(membershipList);
		
		// Any click other than back counts as a provider button, and the view's tag is passed on
		// as the login type.
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.backBtn) {
					onBackButtonPressed(accountMenuDialog);
				} else {
					changeAccount(view.getTag());
				}
			}
		});
		return changeView;
	}

	@Override
	public void setCloseButtonClickListener(View.OnClickListener listener) {
		this.changeView.setCloseButtonClickListener(listener);
	}
	
	@Override
	public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
		onBackButtonPressed(accountMenuDialog);
	}
	
	/** 뒤로가기 이벤트를 받은 후처리 */
	private void onBackButtonPressed(NXPAccountMenuDialog accountMenuDialog) {
		// Back always builds a new initial state instead of reusing an earlier one, so that screen
		// is inflated again from scratch.
		accountMenuDialog.changeState(new NXPAccountMenuInitialState());
	}
	
	private void showErrorPopup(NXToyResult result) {
		// For example, errorText "Agree required" with code 5 gives "Agree required (5)", with a
		// space before the parenthesis.
		String text = result.errorText + " (" + result.errorCode + ")";

		NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
		builder.setMessage(text).setPositiveButton(localeManager.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
			}}).create().show();;
			
			// This is the only place the loading dialog closes on the channeling-agree path.
			loadingDialog.dismiss();
	}
	
	/** 로그인 성공시 alert dialog 생성 */
	private void loginSuccessAlertDialog(final NXToyResult result) {
		NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
		String confirm = localeManager.getString(R.string.confirm);
		
		builder.setMessage(localeManager.getString(R.string.npres_account_menu_desc_login_success));
		// Confirm and cancel both deliver the same result and close the whole account menu,
		// whichever way the user leaves the alert.
		builder.setPositiveButton(confirm, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onResult(result);
				accountMenuDialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onResult(result);
				accountMenuDialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 로그인 리스너
	 */
	private NPListener loginListener = new NPListener() {
		@Override
		public void onResult(final NXToyResult result) {
			// Callbacks that arrive after the activity is gone are logged and dropped, so no
			// dialog is touched.
			if(!isActivityAvailable(activity)) {
				ToyLog.i("NXPAccountMenuChangeState - activity is not available");
				return;
			}
			
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode()) {
						// For a banned user with the ban dialog enabled, only the loading dialog
						// closes. Nothing is reported to the listener here.
						if(NXToyCommonPreferenceController.getInstance().useBanDialog()) {
							loadingDialog.dismiss();
							return;
						}
					}
					
					if(result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
						// A withdrawal result that is not a login result has no grace-period data,
						// so it is passed to the caller unchanged.
						if(!(result instanceof NXToyLoginResult)) {
							listener.onResult(result);
							accountMenuDialog.dismiss();
							return;
						}
						
						NXToyLoginResult loginResult = (NXToyLoginResult)result;
						
						// 탈퇴유예기간 설정
						NXPProviderAuthenticationInfo authInfo = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
						if(authInfo != null) {
							authInfo.setWithdrawExpiresIn(loginResult.result.withdrawExpiresIn);			
						}
						
						account.recoverUser(activity, recoverUserListener);
						return;
					} else 
					
					if(result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
						// The outcome returns to this same listener, and the loading dialog stays
						// up meanwhile.
						resolveAlreadyLoginUser();
					} else if (result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()) {
						showErrorPopup(result);
					} else if(result.errorCode == 0) {
						loadingDialog.dismiss();
						
						if(!(result instanceof NXToyLoginResult)) {
							listener.onResult(result);
							accountMenuDialog.dismiss();
							return;
						}
						
						NXToyLoginResult loginResult = (NXToyLoginResult)result;
						// The switch is reported directly only when the user was a guest and the
						// result type is 0 or 1. It is then set to 1 and the menu closes without
						// an alert. Otherwise the type is set to 2 and a success alert is shown
						// first. For example, guest with type 0 gives 1 and no alert, while a
						// Google user with any type gives 2 and an alert.
						if( currentLoginType == NXToyLoginType.LoginTypeGuest.getValue() &&
							(loginResult.result.loginResultType == 0 || 
							 loginResult.result.loginResultType == 1) ) {
							loginResult.result.loginResultType = 1;
							listener.onResult(result);
							accountMenuDialog.dismiss();
						} else {
							loginResult.result.loginResultType = 2;
							loginSuccessAlertDialog(result);
						}
						
					} else {
						loadingDialog.dismiss();
						// The error text is passed as an argument, followed by the code in
						// parentheses.
						String errorMessage = String.format("%s(%d)", result.errorText, result.errorCode);
						NXToastUtil.show(activity, errorMessage, 0);
					}
				}
			});
		}
	};
	
	/** alreadylogin 유저 처리 */
	private void resolveAlreadyLoginUser(){
		// Passes false to resolveAlreadyLoginedUser when the current login is guest and true for
		// any other type. The result comes back to loginListener.
		if (account.getLoginType() == NPAccount.LoginTypeGuest) {
			account.resolveAlreadyLoginedUser(activity, false, loginListener);
		} else {
			account.resolveAlreadyLoginedUser(activity, true, loginListener);
		}
	}
	
	/** 계정 변경 실행 */
	private void changeAccount(Object loginType) {
		// tag에서 support type 받아오기
		if (loginType == null) {
			ToyLog.e("loginType Tag is null");
			return;
		}
		
		// The tag must be an Integer holding a login-type value, or this cast throws.
		int intLoginType = (Integer) loginType;
		
		// The loading dialog is shown only for the listed types. Other types still go to
		// changeAccount below, just without it.
		switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(intLoginType)) {
			case LoginTypeFaceBook:
			case LoginTypeGoogle:
			case LoginTypeTwitter:
			case LoginTypeGuest:
			case LoginTypeNaver:
			case LoginTypeNaverChannel:
			case LoginTypeNXNet:
			case LoginTypeGameCenter:
			case LoginTypeVKontakte:
			case LoginTypeEmail:
			case LoginTypeNXArena:
			case LoginTypeApple:
			
				loadingDialog.show();
				break;
			default:
				break;
		}

		if (activity != null) {
			account.changeAccount(activity, intLoginType, loginListener);
		}
	}
	
	/** 사용중인 activity인지 체크한다. */
	private boolean isActivityAvailable(Activity activity) {
		if(null == activity)
			return false;
		
        // Activity.isDestroyed exists only from API 17. On older versions only isFinishing can be
        // checked.
        if (Build.VERSION.SDK_INT >= 17) {
        	if(activity.isFinishing() || activity.isDestroyed())
        		return false;
		} else {
			if(activity.isFinishing())
				return false;
		}
        return true;
	}
	
	/** 탈퇴유예처리 */
	private NPListener recoverUserListener = new NPListener() {
		
		@Override
		public void onResult(final NXToyResult result) {
			if(!isActivityAvailable(activity)){
				ToyLog.i("NXPAccountMenuChangeState - activity is not available");
				return;
			}
							
			// Closed before the ban check and before switching threads, so the loading dialog
			// closes in every branch once the activity is still in use.
			loadingDialog.dismiss();
			
			if(result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode()) {
				if(NXToyCommonPreferenceController.getInstance().useBanDialog()) {
					return;
				}
			}
			
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(result.errorCode == 0) {
						// Success goes through the same alert as a normal login. Failures show a
						// toast in the same "text(code)" format as loginListener.
						loginSuccessAlertDialog(result);
					} else {
						String errorMessage = String.format("%s(%d)", result.errorText, result.errorCode);
						NXToastUtil.show(activity, errorMessage, 0);
					}
				}
			});
		}
	};
	
	/**
	 * 하단 약관 및 정책 표시 
	 */
	public void setTermsAndPrivacyPolicy() {
		// This method is public and depends on the view built in createView, so it does nothing
		// before that.
		if (changeView == null) {
			return;
		}
		
		changeView.setTermsAndPrivacyPolicy(onLinkButtonClickListener);
	}
	
	/**
    * 링크 버튼 클릭 리스너
    */
	private View.OnClickListener onLinkButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag holds the link's localized text. Only an exact match with the terms-of-use
			// string opens the terms URL, and any other non-empty tag opens the policy URL.
			String message = (String) view.getTag();
			
			if(NXStringUtil.isNull(message)) {
				return;
			}
			
			String url; 
			if (message.equals(localeManager.getString(R.string.npres_auth_arena_terms_of_use_link))) {
				url = NXPArenaUtil.getTermURL();
			} else {
				url = NXPArenaUtil.getPolicyURL();
			}
			
			// This uses the account's activity, not the field captured in createView.
			Activity activity = account.getActivity();
			
			NXPWebInfo webInfo = new NXPWebInfo();
			webInfo.setFullScreen(true);
			webInfo.setUrl(url);
			
			NXBoardManager.getInstance(activity.getApplicationContext()).showWeb(activity, webInfo, null);
		}
	};
}
