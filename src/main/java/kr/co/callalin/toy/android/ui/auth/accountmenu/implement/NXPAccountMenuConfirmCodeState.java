/*
 * Shows the account-menu screen where the user enters a link code from another device. The confirm
 * button clears any earlier error and sends a validation request for the entered code. If
 * validation fails, the error text is shown on this screen so the user can retry. If it succeeds,
 * a confirmation alert appears, and confirming sends a migration request with the code and the
 * session's gcid. When the migration result arrives, the session is updated on success, and the
 * result, success or not, goes to the dialog's listener before the dialog closes.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuConfirmCodeView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPAccountMenuConfirmCodeState implements NXPAccountMenuState {
	private NXPAccountMenuConfirmCodeView confirmCodeView;
	private NXPAccountMenuDialog dialog;
	
	@Override
	public View createView(NXPAccountMenuDialog dialog) {
		this.dialog = dialog;
		final Activity activity = dialog.getActivity();
		LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confirmCodeView = (NXPAccountMenuConfirmCodeView) layoutInflater.inflate(R.layout.nxp_account_menu_confirm_code, null);
		
		confirmCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				
				if (id == R.id.backBtn) {
					onBackButtonPressed(dialog);
				}  else if (id == R.id.account_menu_link_other_device_code_btn) {
					// Hides any earlier error before each attempt, so an old message does not stay
					// up while the new request runs.
					confirmCodeView.setErrorDescriptionVisibility(View.GONE);
					validateMGTokenForGcid(activity, confirmCodeView.getLinkCode());
				}
			}
		});
		return confirmCodeView;
	}

	@Override
	public void setCloseButtonClickListener(View.OnClickListener listener) {
		this.confirmCodeView.setCloseButtonClickListener(listener);		
	}
	
	@Override
	public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
		onBackButtonPressed(accountMenuDialog);
	}
	
	/** 뒤로가기 이벤트를 받은 후처리 */
	private void onBackButtonPressed(NXPAccountMenuDialog accountMenuDialog) {
		// Back returns to the link state, not the initial state.
		accountMenuDialog.changeState(new NXPAccountMenuLinkState());
	}
	
	/** 검증링크코드 */
	private void validateMGTokenForGcid(final Activity activity, final String linkCode) {
		
		NXToyRequestListener requestListener = new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if(result.errorCode == 0) {		
					showConfirmDialog(activity, linkCode);
				} else{
					// The dialog stays on this screen, so the user can correct the code and try
					// again.
					confirmCodeView.setErrorText(result.errorText);
				}
			}
		};
		
		NXToyValidateMGTokenRequest requestObject = new NXToyValidateMGTokenRequest(linkCode);
		NXToyRequestPostman.getInstance().postRequest(requestObject, requestListener);
	}
	
	private void showConfirmDialog(final Activity activity, final String linkCode) {
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
		
		// The alert is built inside runOnUiThread because it is reached from a request callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
				String messageString = localeManager.getString(R.string.npres_account_menu_receive_link_other_device_check_desc);
				String positiveString = localeManager.getString(R.string.confirm);
				String negativeString = localeManager.getString(R.string.npres_cancel);

				builder.setMessage(messageString);
				builder.setPositiveButton(positiveString, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						migrationForGcid(linkCode);
					}
				});
				// Cancel does nothing more, so the user stays on the code-entry screen.
				builder.setNegativeButton(negativeString, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				
				builder.create().show();
			}
		});
	}
	
	/** 마이그레이션 */
	private void migrationForGcid(String linkCode) {
		final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		
		NXToyRequestListener requestListener = new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				if(result.errorCode == 0) {
					// On success the result is cast to NXToyMigrationForGcidResult, and its npsn
					// and token replace the session's values.
					NXToyMigrationForGcidResult tokenResult = (NXToyMigrationForGcidResult) result;
					NXToySession session = sessionManager.getSession();
					session.setNpsn(tokenResult.result.npsn);
					session.setNPToken(tokenResult.result.npToken);
					// The session's login type is set to LoginTypeGameCenter.
					session.setType(NXToyLoginType.LoginTypeGameCenter.getValue());
					session.setGpgId(session.getGcId());
					session.setGcId(session.getGcId());
				} 
				
				// The result is forwarded whether or not the migration succeeded, so the caller
				// sees failures too, and the whole menu closes either way.
				if(dialog != null) {
					dialog.getToyResultListener().onResult(result);
					dialog.dismiss();
				}
			}
		};
		NXToySession session = sessionManager.getSession();
		// The request carries the entered link code plus the gcid the session holds at the moment
		// of sending.
		NXToyMigrationForGcidRequest requestObject = new NXToyMigrationForGcidRequest(linkCode, session.getGcId());
		NXToyRequestPostman.getInstance().postRequest(requestObject, requestListener);
	}
}
