/*
 * Shows a login dialog that takes an ID and password, posts them as a login request, and reports
 * the outcome to a provider authentication listener. createView builds the login view and wires
 * text watchers that enable the login button only while both fields hold text. The login click
 * runs network and null checks, then calls signIn. signIn validates the input, shows a progress
 * dialog and posts the request; on success it passes the ID and password to the result listener
 * and then dismisses. The password array is zero-filled on both the failure and success paths.
 * Back and close report a user-cancel failure unless a request is in progress.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPNXComSignInDialog extends NPDialogBase {
    public static final String TAG = "NXPNXComSignInDialog";

    /**
     * Argument key under which newInstance stores the prefill ID that createView reads back.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    public static final String KEY_TOY_RESULT = "toyresult";

    private NXPNexonLoginView nexonLoginView;
    private NXPProviderAuthenticationListener resultListener;
    private NPNXComLoginDialog.NPNexonComDialogEvent eventHandler;
    /**
     * Read once in createView and reused for every localized string, including the error messages
     * set later in signIn.
     */
    private String localeCode;

    /**
     * The activity is used only to resolve the dialog theme. A null nexonID reads back as the ""
     * default in createView, so no ID is prefilled.
     */
    public static NXPNXComSignInDialog newInstance(Activity activity, String nexonID) {
        NXPNXComSignInDialog dialog = new NXPNXComSignInDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_NEXON_ACCOUNT_ID, nexonID);
        dialog.setArguments(bundle);
        return dialog;
    }
    @Override
    public View createView() {
        nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables login only when both fields have text. For example, typing "a" into the
                // ID while the password is empty leaves the button disabled.
                if(s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                }
                else {
                    boolean isNotEmpty = !nexonLoginView.getPasswordText().isEmpty();
                    nexonLoginView.setLoginButtonEnabled(isNotEmpty);
                }
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text change in the password field clears the previous error, because
                // setErrorMessage writes to the password input.
                nexonLoginView.setErrorMessage("");

                if(s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                }
                else {
                    boolean isNotEmpty = !nexonLoginView.getIdText().isEmpty();
                    nexonLoginView.setLoginButtonEnabled(isNotEmpty);
                }
            }
        });

        String nexonID = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotBlank(nexonID)) {
            nexonLoginView.setIdText(nexonID);
        }

        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                Context context = v.getContext();

                // Returns before the password is read or cleared, so after the network toast the
                // typed password is still in the field.
                if (!NXDeviceUtil.isAvailableNetwork(context)) {
                    NXToastUtil.show(context, NXLocalizedString.getText(context, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }

                // ID 문자열 기본적으로 앞뒤 공백은 제거해서 넣자
                String id = nexonLoginView.getIdText().trim();

                // The password is taken from the Editable as a char array, which later steps can
                // zero-fill once the request is done.
                Editable passwordEditable = nexonLoginView.getPasswordTextEditable();
                if( passwordEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                char[] password = NXCharUtil.getChars(passwordEditable);

                // 입력정보를 제거한후 에러메시지도 지워주자
                nexonLoginView.clearPasswordText();
                nexonLoginView.setErrorMessage("");

                // By this point the field is already cleared, so a validation error in signIn
                // needs the password to be typed again.
                signIn(id, password);
            }
        });

        // 회원가입 안보임
        nexonLoginView.setSignUpVisibility(View.GONE);

        // Find-ID and find-password are passed to the event handler with the hosting activity.
        // Nothing happens if no handler was set.
        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                if (eventHandler != null) {
                    eventHandler.onSearchID(getActivity());
                }
            }
        });

        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                if (eventHandler != null) {
                    eventHandler.onSearchPassword(getActivity());
                }
            }
        });

        // Close behaves exactly like back: it reports a cancel and closes the dialog.
        nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // Starts disabled even when an ID is prefilled, because the password field starts empty.
        // The watchers take over from here.
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // While the request is pending, back is ignored, so a cancel is never reported while
        // onComplete may still report success.
        if(isShowingProgressDialog() == true) {
            return;
        }

        if(resultListener != null) {
            resultListener.onFailure(NPAuthPlugin.CODE_USER_CANCEL, "user cancel");
        }

        super.onBackPressed();
    }

    @Override
    public void dismiss() {

        // Empties both inputs and drops the view reference. The null guard makes a second dismiss
        // skip this step.
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }

    public void setResultListener(NXPProviderAuthenticationListener listener) {
        resultListener = listener;
    }

    public void setEventHandler(NPNXComLoginDialog.NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Runs on the login click. The ID is already trimmed, so an input of "  " reaches here as ""
     * and fails the blank check.
     */
    private void signIn(final String id, final char[] password) {
        if (NXStringUtil.isNullOrBlank(id)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));

            // The array is zero-filled even on this early exit, because the caller has already
            // cleared the field.
            if(NXCharUtil.isNotEmpty(password)) {
                Arrays.fill(password, (char) 0);
            }

            return;
        }

        if (NXCharUtil.isNullOrEmpty(password)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));
            return;
        }

        // The progress dialog both signals the pending request and makes onBackPressed ignore back
        // until onComplete hides it.
        showProgressDialog();

        NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(id, password);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                // Any code other than SUCCESS shows the server's errorText under the password
                // field and keeps the dialog open for another try.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    Arrays.fill(password, (char) 0);
                    nexonLoginView.setErrorMessage(result.errorText);
                    return;
                }

                if(resultListener != null){
                    // onSuccess runs before the zero-fill below. The login type is fixed to
                    // LoginTypeNXCom.
                    NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), id, password);
                    resultListener.onSuccess(info);
                }

                Arrays.fill(password, (char) 0);
                // dismiss clears the inputs and releases the view after the result has been
                // delivered.
                dismiss();
            }
        });
    }
}
