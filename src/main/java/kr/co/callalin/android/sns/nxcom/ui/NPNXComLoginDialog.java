package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The membership (NX.com) login dialog: the ID and password go to the event handler, which signs
 * in at the game server with a copy of the current session. A sign-in that succeeded, or that
 * continues in another step (a withdrawal to recover, a user signed in elsewhere), goes to the
 * result listener and closes the dialog; any other error is shown under the password and the user
 * may try again. Closing it answers LOGIN_USER_CANCELED. The result bundle always holds
 * KEY_TOY_RESULT. The other-service buttons sign in to the membership with that service on the
 * membership's page (NXPNXComLoginByTPADialog, named by the service's registered provider, and
 * Google's by the Google sign-in handed to the dialog); its token and state then sign in as the
 * ID and password do. A service with no provider (Facebook without its SDK) does nothing.
 */
public class NPNXComLoginDialog extends NPDialogBase {

    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    private static final String KEY_EXTRA_DATA = "extra_data";

    /**
     * What the dialog asks its provider (NPNexonCom) to do.
     */
    public interface NPNexonComDialogEvent {
        void onLogin(Activity activity, String email, char[] password, NXToySession session, NPAuthListener listener);

        void onSignUpNXCom(Activity activity, NPAuthListener listener);

        void onSearchID(Activity activity);

        void onSearchPassword(Activity activity);

        void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener listener);

        void onNeedShowNXAuth(Activity activity, NXToySession session, String authUrl, NPAuthListener listener);
    }

    private NXPNexonLoginView loginView;
    private NPNexonComDialogEvent eventHandler;
    private NPAuthListener resultListener;
    private NPGoogleSignIn googleSignIn;
    private String localeCode;

    /**
     * lastId fills the ID field only when it is not blank.
     */
    public static NPNXComLoginDialog newInstance(Activity activity, String lastId, String extraData) {
        NPNXComLoginDialog dialog = new NPNXComLoginDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_NEXON_ACCOUNT_ID, lastId);
        args.putString(KEY_EXTRA_DATA, extraData);
        dialog.setArguments(args);
        return dialog;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    private String text(int resId) {
        return NXLocalizedString.getText(applicationContext, localeCode, resId);
    }

    @Override
    public View createView() {
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();
        loginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);
        loginView.setTitle(text(R.string.nplogin_login));
        loginView.setIdEditHint(text(R.string.nplogin_id_hint));
        loginView.setPasswordEditHint(text(R.string.nplogin_pw_hint));

        String lastId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotBlank(lastId)) {
            loginView.setIdText(lastId);
        }

        loginView.setLoginButton(text(R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                String id = loginView.getIdText().trim();
                Editable passwordEditable = loginView.getPasswordTextEditable();
                // The password is copied as chars and the field cleared at once, so every click,
                // even one with a missing ID, needs the password again.
                char[] password = NXCharUtil.getChars(passwordEditable);
                loginView.clearPasswordText();
                // The ID is checked before the password, and only the first missing one is shown.
                if (NXStringUtil.isNullOrBlank(id)) {
                    loginView.setErrorMessage(text(R.string.nplogin_need_id));
                    return;
                }
                if (NXCharUtil.isNullOrEmpty(password)) {
                    loginView.setErrorMessage(text(R.string.nplogin_need_pw));
                    return;
                }
                // The typed ID is also the accountId added to a successful result.
                login(id, password, id);
            }
        });
        loginView.setTPALoginVisibility(View.VISIBLE);
        loginView.setLoginTPAButtonClickListener(new NXPNexonLoginView.NXPTAPButtonClickListener() {
            @Override
            public void onClick(int loginType) {
                // Google goes through the sign-in handed to the dialog rather than the registry.
                // If none was set, the button does nothing.
                NPAuthPlugin provider = loginType == NXToyLoginType.LoginTypeGoogle.getValue() ? googleSignIn : NXPProviderManager.getInstance().getProvider(loginType);
                if (provider != null) {
                    loginByTPA(provider.getServiceName());
                }
            }
        });

        loginView.setSignUpButton(text(R.string.nplogin_join_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (eventHandler != null) {
                    eventHandler.onSignUpNXCom(getActivity(), new NPAuthListener() {
                        @Override
                        public void onResult(int code, String message, Bundle bundle) {
                            // The new member's id, when the sign-up finished, is filled in.
                            String accountId = bundle == null ? null : bundle.getString(KEY_NEXON_ACCOUNT_ID);
                            if (loginView != null && NXStringUtil.isNotBlank(accountId)) {
                                loginView.setIdText(accountId);
                            }
                        }
                    });
                }
            }
        });
        loginView.setSearchIdButton(text(R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (eventHandler != null) {
                    eventHandler.onSearchID(getActivity());
                }
            }
        });
        loginView.setSearchPwButton(text(R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (eventHandler != null) {
                    eventHandler.onSearchPassword(getActivity());
                }
            }
        });
        loginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return loginView;
    }

    private void loginByTPA(String serviceName) {
        NXPNXComLoginByTPADialog dialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);
        dialog.setResultListener(new NXPNXComLoginByTPADialog.WebTPACallback() {
            @Override
            public void onSuccess(@NonNull String token, @NonNull String state) {
                // The service's state stands as the ID and its token as the password. A null
                // accountId adds no ID to the result.
                login(state, token.toCharArray(), null);
            }

            @Override
            public void onFailure(@NonNull String message) {
                // A failure from the other service is shown under the password, and this dialog
                // stays open.
                if (loginView != null) {
                    loginView.setErrorMessage(message);
                }
            }
        });
        dialog.showDialog(getActivity(), NXPNXComLoginByTPADialog.class.getSimpleName());
    }

    /** Signs in; accountId, offered in the next dialog, is the ID typed (none for another service). */
    private void login(final String id, char[] password, final String accountId) {
        // Without an event handler, a sign-in does nothing and no progress dialog is shown.
        if (eventHandler == null) {
            return;
        }
        showProgressDialog();
        // The handler gets a copy of the current session, not the session object itself.
        NXToySession session = NXToySessionManager.getInstance().getSession().copy();
        eventHandler.onLogin(getActivity(), id, password, session, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                dismissProgressDialog();
                // Withdrawal and NPSN codes are not errors here: they close the dialog so the
                // listener can run its next step.
                if (code == NXToyErrorCode.SUCCESS.getCode()
                        || code == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
                        || code == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
                    // Only a success started from the typed ID puts that ID into the result
                    // bundle.
                    if (code == NXToyErrorCode.SUCCESS.getCode() && accountId != null) {
                        bundle.putString(KEY_NEXON_ACCOUNT_ID, accountId);
                    }
                    deliver(code, message, bundle);
                    dismiss();
                } else if (loginView != null) {
                    // Any other code keeps the dialog open so the user can retry, shown as
                    // "message (code)".
                    loginView.setErrorMessage(message + " (" + code + ")");
                }
            }
        });
    }

    private void deliver(int code, String message, Bundle bundle) {
        NPAuthListener listener = resultListener;
        // The listener is cleared before it is called, so the result and a later close never both
        // answer.
        resultListener = null;
        if (listener != null) {
            listener.onResult(code, message, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a sign-in, so a cancel cannot race its result.
        if (isShowingProgressDialog()) {
            return;
        }
        String message = text(R.string.npres_logincancel);
        int code = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        Bundle bundle = new Bundle();
        // The cancel bundle holds KEY_TOY_RESULT as JSON, with the cancel message as both of its
        // texts.
        bundle.putString(NPAuthPlugin.KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyLoginResult(code, message, message)));
        deliver(code, message, bundle);
        super.onBackPressed();
    }
}
