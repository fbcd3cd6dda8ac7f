/*
 * Runs a one-time-password step after a provider login and reports the outcome through an
 * NXPProviderAuthenticationListener. authenticateWithOtp rejects a second request while
 * resultListener is set and rejects null info. It passes the NXJapan login type straight through;
 * for other types it stores the listener and asks NXToyAuthManager for the user's security info. A
 * security state other than 1 succeeds at once, with the returned securityId as the encrypted
 * member SN. State 1 opens a full-screen web dialog: its success scheme supplies the member SN,
 * and its close scheme or a dialog close reports a user cancel.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGoogleAuthenticatorOtpProvider implements OtpProvider {
    /**
     * Built once per instance from the configured server URL; the URL-encoded security id is
     * appended after the trailing query parameter name.
     */
    private final String URL_OTP_CONNECT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan).getUrl() + "/authopenotp?nexonSN=";
    private final String URL_SCHEME_SUCCESS = "nxptoy://auth.example/authsuccess";
    private final String URL_SCHEME_CLOSE = "nxptoy://auth.example/webviewclose";

    /**
     * Non-null while a request is in flight. It doubles as the busy flag checked at entry, and the
     * dispatch methods read and clear it under lock.
     */
    private NXPProviderAuthenticationListener resultListener;
    /**
     * Held so the scheme listeners can dismiss the page after reporting; dismissDialog clears it
     * under the same lock.
     */
    private NXPWebDialog webDialog;
    private final Object lock = new Object();

    private NXToyLocaleManager localeManager;

    @Override
    public void authenticateWithOtp(final Activity activity, final NXPProviderAuthenticationInfo providerAuthenticationInfo,
                                    final NXPProviderAuthenticationListener listener) {

        // A second call while one is pending fails right away with the already-running code and
        // leaves the first request untouched.
        if(resultListener != null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }

        if(providerAuthenticationInfo == null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), "internal logic error", ""));
            return;
        }

        final int loginType = providerAuthenticationInfo.getLoginType();

        // NXJapan logins skip the OTP step entirely: the input info is returned unchanged and no
        // state is stored.
        if (loginType == NXToyLoginType.LoginTypeNXJapan.getValue()) {
            listener.onSuccess(providerAuthenticationInfo);
            return;
        }

        // Stored before the async lookup so the callback and web listeners below can deliver
        // through the dispatch methods.
        this.resultListener = listener;
        localeManager = NXToyLocaleManager.getInstance();

        String authId = providerAuthenticationInfo.getId();

        // Facebook logins are looked up by the business token rather than by the provider id.
        if (loginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
            authId = providerAuthenticationInfo.getFbBizToken();
        }

        NXToyAuthManager.getInstance().getUserSecurityInfo(loginType, authId, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                // A failed lookup clears resultListener and reports to the caller's listener
                // directly.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    synchronized (lock) {
                        resultListener = null;
                    }
                    listener.onFailure(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
                    return;
                }

                NXToyGetUserSecurityInfoResult infoResult = (NXToyGetUserSecurityInfoResult) result;
                final String originalSecurityId = infoResult.result.securityId;
                String memberSn = originalSecurityId;

                // Any state other than 1 needs no web step, and the security id itself becomes the
                // encrypted member SN.
                if (infoResult.result.securityState != 1) {
                    NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo.UpdateBuilder(providerAuthenticationInfo).setEncryptedMemberSN(originalSecurityId).build();
                    dispatchSuccessResult(authInfo);
                    return;
                }

                // If encoding throws, memberSn keeps the raw security id and the page is still
                // opened with it.
                try {
                    memberSn = URLEncoder.encode(originalSecurityId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                NXPWebInfo webInfo = new NXPWebInfo(URL_OTP_CONNECT + memberSn);
                webInfo.setFullScreen(true);
                // Both scheme URLs are registered on the web info and copied onto the dialog in
                // showWeb, so the page navigating to either one triggers the matching listener.
                webInfo.addSchemeAction(URL_SCHEME_SUCCESS, getOTPSuccessListener(providerAuthenticationInfo));
                webInfo.addSchemeAction(URL_SCHEME_CLOSE, getCloseWebListener());

                showWeb(activity, webInfo);
            }
        });
    }

    private void showWeb(Activity activity, NXPWebInfo webInfo) {
        webDialog = NXPWebDialog.newInstance(activity, webInfo);

        webDialog.setSchemeActions(webInfo.getSchemeActions());

        // Any dialog close reports a user cancel; after a success or close-scheme dispatch,
        // resultListener is already null, so this then does nothing.
        webDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                dispatchFailedResult(NPAuthPlugin.CODE_USER_CANCEL, localeManager.getString(R.string.npres_logincancel));
            }
        });

        webDialog.showDialog(activity, "NXPWebDialog");
    }

    private NXPWebSchemeActionListener getOTPSuccessListener(final NXPProviderAuthenticationInfo nxpProviderAuthenticationInfo) {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String params) {
                // Example: params "x?memberSN=abc&y=1" yields "abc"; a missing parameter yields an
                // empty string, which is still passed on as the member SN.
                String memberSN = getValueFromSchemeData("memberSN=", params);

                NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo.UpdateBuilder(nxpProviderAuthenticationInfo).setEncryptedMemberSN(memberSN).build();
                dispatchSuccessResult(authInfo);

                // Dispatch runs before dismissal, so if dismissing fires the close listener, that
                // listener finds resultListener null and sends no cancel.
                dismissDialog();
            }
        };
    }

    private NXPWebSchemeActionListener getCloseWebListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String params) {
                dispatchFailedResult(NPAuthPlugin.CODE_USER_CANCEL, localeManager.getString(R.string.npres_logincancel));

                dismissDialog();
            }
        };
    }

    /**
     * Splits on both ? and & so the name can follow either separator. The value is everything
     * after the name and is not URL-decoded; when the name appears more than once, the last match
     * wins.
     */
    private String getValueFromSchemeData(String name, String schemeData) {
        String[] nameValues = schemeData.split("[?&]");

        String value = "";

        for(String nameValue : nameValues) {
            if(nameValue.startsWith(name)) {
                value = nameValue.substring(name.length());
            }
        }

        return value;
    }

    private void dispatchSuccessResult(NXPProviderAuthenticationInfo authInfo) {
        synchronized (lock) {
            // Reading and clearing in one synchronized block makes success and failure mutually
            // exclusive: whichever dispatch runs first gets the listener, and the other sees null.
            // The listener is invoked while the lock is held.
            NXPProviderAuthenticationListener listenerCall = resultListener;

            resultListener = null;

            if(listenerCall != null) {
                listenerCall.onSuccess(authInfo);
            }
        }
    }

    private void dispatchFailedResult(int errorCode, String message) {
        synchronized (lock) {
            NXPProviderAuthenticationListener failedListenerCall = resultListener;

            resultListener = null;

            if(failedListenerCall != null) {
                failedListenerCall.onFailure(new NXPAuthError(errorCode, message, message));
            }
        }
    }

    /**
     * Taking and clearing webDialog under lock means a second call, such as one from the other
     * scheme listener, finds null and does not dismiss twice.
     */
    private void dismissDialog() {
        synchronized (lock) {
            NXPWebDialog dialog = webDialog;

            webDialog = null;

            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
