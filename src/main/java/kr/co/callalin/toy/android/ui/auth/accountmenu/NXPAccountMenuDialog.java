/*
 * Shows an account menu dialog whose content comes from a swappable NXPAccountMenuState, starting
 * with NXPAccountMenuInitialState. When the dialog's activity is created, it shows a progress
 * dialog and fetches user info. On success it puts the current state's view in the dialog; on
 * failure it reports the error to the caller and closes. States call changeState to swap screens
 * and getToyResultListener to report outcomes. Back presses go to the current state, and the close
 * button reports a user cancel.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuInitialState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuDialog extends NPDialogBase {
	public static final String TAG = "NXPAccountMenuDialog";
	public static final String KEY_MEMBERSHIP = "membershipList";
	
	/** 현재 상태 */
	private NXPAccountMenuState accountMenuState;
	/** 결과 리스너 */
	private NPListener listener;
	/** 프로그래스바 */
	private NXProgressDialog progressBar;
	
	/**
	 * 계정 메뉴 창을 생성한다.
	 * @param activity 다이얼로그를 생성한 액티비티
	 * @param membershipList 멤버쉽 정보
	 * @param listener 로그인 결과 리스너
	 * @return {@link NXPAccountMenuDialog} 로그인 메뉴 창
	 */
	public static NXPAccountMenuDialog newInstance(Activity activity, ArrayList<Integer> membershipList, NPListener listener) {
		// The listener and the first state are kept only in fields. The theme and the membership
		// list go into the arguments bundle, and states read the list back under KEY_MEMBERSHIP.
		NXPAccountMenuDialog frag = new NXPAccountMenuDialog(); 
		frag.listener = listener;
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		bundle.putIntegerArrayList(KEY_MEMBERSHIP, membershipList);
		frag.setArguments(bundle);
		frag.accountMenuState = new NXPAccountMenuInitialState();
		return frag;
	}

	@Override
	public View createView() {
		return getView();
	}

	@Override
	public void activityCreated() {
		final NPAccount account = NPAccount.getInstance(getActivity());
		
		progressBar = new NXProgressDialog(getActivity());
		progressBar.show();
		
		// No state view is shown until user info comes back. The callback moves to the UI thread
		// before it touches the progress dialog or the content view.
		account.getUserInfo(new NPListener() {
			@Override
			public void onResult(final NXToyResult result) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.dismiss();
						// An error code of 0 means success. Only then is the current state asked
						// to build its view.
						if(result.errorCode == 0) {
							getDialog().setContentView(accountMenuState.createView(NXPAccountMenuDialog.this));
							accountMenuState.setCloseButtonClickListener(onCloseButtonClickListener);
						} else {
							if (listener != null) {
								// Keeps the error code, text and detail but tags the result with
								// ShowAccountMenu, so the caller can tell which request failed.
								listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.ShowAccountMenu.getValue()));
							}
							dismiss();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Each state inflates a new view, so the close button listener has to be attached again after
	 * every swap, or the new screen's close button would do nothing.
	 */
	public void changeState(NXPAccountMenuState state) {
		this.accountMenuState = state;
		getDialog().setContentView(accountMenuState.createView(this));
		
		accountMenuState.setCloseButtonClickListener(onCloseButtonClickListener);
	}
	
	/** 창 닫기 **/
	private View.OnClickListener onCloseButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.closeBtn) {
				dismissDialog();
			}
		}
	};
	

	
	@Override
	public void onBackPressed() {
		// Back is ignored while the user-info progress dialog is showing. This keeps the state
		// from handling back before its view has been set.
		if(progressBar != null && progressBar.isShowing()) {
			return;
		}
		
		accountMenuState.onBackPressed(this);
	}
	
	/**
	 * 계정메뉴 결과 Listener
	 * 
	 * @return listener 결과 리스너
	 */
	public NPListener getToyResultListener() {
		return listener;
	}
	
	/** 창 닫기 이벤트를 받은 후처리 */
	public void dismissDialog() {
		// Reports USER_CANCEL with the localized cancel text and an empty detail, then dismisses.
		// This is how the close button ends the menu.
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), localeManager.getString(R.string.npres_cancel), "", NXToyRequestTag.ShowAccountMenu.getValue()));
		dismiss();
	}
}
