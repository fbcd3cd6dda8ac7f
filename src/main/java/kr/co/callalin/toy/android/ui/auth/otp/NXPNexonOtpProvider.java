/*
 * Runs an OTP check as one step of a sign-in and reports exactly one outcome to the caller's
 * NXPProviderAuthenticationListener. authenticateWithOtp stores that listener, then
 * authenticateOtp asks the server for the user's security info and, depending on securityState,
 * either succeeds at once or opens a full-screen web dialog. Custom URL schemes fired by that page
 * drive device registration, OTP completion and failure, all funnelled into one NPAuthListener per
 * dialog, which may re-run authenticateOtp after a cancel or an empty token. The pending listener
 * and current dialog are handed off under lock, and each dispatch clears the listener so later
 * results are dropped.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPRegisterMobileDeviceWithNexonOTP;
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest;
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNexonOtpProvider implements OtpProvider {
    /**
     * Shared text for nearly every failure this class produces, including every code mapped by
     * OtpError, so callers tell failures apart by error code, not by text.
     */
    private static final String ERROR_TEXT_COMMON = "OTP authentication failed";
    /**
     * The next three keys are header names sent to the security page in showSecurityWeb;
     * KEY_SECURITY_TOKEN is instead the Bundle key that validateSecurityInfo writes and
     * authListener reads back.
     */
    private static final String KEY_AUTH_REQUEST_TOKEN = "authRequestToken";
    private static final String KEY_CLIENT_IDENTIFIER = "clientIdentifier";
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    private static final String KEY_SIMPLE_AUTH_CALLBACK = "simpleAuthCallBack";
    /**
     * Each scheme below is registered as an action on the web dialog, and the page triggers it by
     * navigating to a URL that starts with it; query data after it arrives as schemeData.
     */
    private static final String SCHEME_NEXONPLAY_EXECUTION_SCHEME = "nexonotp://opennexonplay";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_FAILED = "nexonotp://failure";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS = "nexonotp://success";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED = "registereddevice://failure";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS = "registereddevice://complete";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN = "registereddevice://generate";
    private static final String SCHEME_SERIAL_CODE_CHANGE = "https://security.vendor.example/otp/serialcodechange.aspx";
    /**
     * Non-null only while a run is in progress; it doubles as the "busy" marker checked at entry
     * and is set back to null by whichever dispatch method fires first.
     */
    private NXPProviderAuthenticationListener authenticateWithOtpListener;
    /**
     * The dialog currently shown, or null; dismissSecurityWebDialog nulls it before dismissing,
     * which is how the close listener tells a scheme-driven close from a user close.
     */
    private NXPWebDialog otpWebDialog;
    private final Object lock = new Object();
    /**
     * Reset for each new dialog; set by the first success scheme so that repeated or competing
     * success schemes from the same page are ignored.
     */
    private boolean isCalledSuccessScheme = false;
    /**
     * Set when the user closes the dialog; the next security-info result then turns into a cancel
     * unless securityState is 3.
     */
    private boolean pendingUserCancelHandle = false;
    /**
     * Forwards app pause and resume to the page's pause() and resume() JavaScript; it is
     * registered just before the dialog is shown and removed in dismissSecurityWebDialog.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            NXPNexonOtpProvider.this.otpWebDialog.evaluateJavascript("javascript:resume()");
        }

        @Override
        public void onPause() {
            NXPNexonOtpProvider.this.otpWebDialog.evaluateJavascript("javascript:pause()");
        }
    };

    @Override
    public void authenticateWithOtp(final Activity activity, final NXPProviderAuthenticationInfo providerAuthenticationInfo, final NXPProviderAuthenticationListener authenticateWithOtpListener) {
        // A second call while a run is pending fails only the new listener with
        // ALREADY_RUNNING_IN_ANOTHER_PROCESS; the running flow and its listener are left
        // untouched.
        if (this.authenticateWithOtpListener != null) {
            authenticateWithOtpListener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }
        this.authenticateWithOtpListener = authenticateWithOtpListener;
        // Flags can be left set by an earlier run, such as a cancel marker, so they are cleared
        // before the new run starts.
        clearLogicFlag();
        // When the service has OTP turned off, no server call is made: the given info is passed
        // straight through as success, and a null info has nothing to pass, so it fails with
        // NEXON_OTP_INTERNAL_ERROR.
        if (!NXPService.getInstance().useNexonOTP()) {
            if (providerAuthenticationInfo == null) {
                dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON, "");
                return;
            } else {
                dispatchSuccessResult(providerAuthenticationInfo);
                return;
            }
        }
        // One identifier is made per run and reused through every retry of authenticateOtp, the
        // headers and the register and validate requests, so the server can tie them together.
        String generateOtpAuthIdentifier = NXPIdentifierUtil.generateOtpAuthIdentifier();
        authenticateOtp(activity, generateOtpAuthIdentifier, providerAuthenticationInfo);
    }

    /**
     * Queries the user's security state and branches: an inactive account or error fails, a
     * pending cancel ends the run, state 0 or 3 succeeds at once, and any other state opens the
     * security page. It is re-entered with the same arguments after a cancel or an empty token,
     * each time with a fresh providerType holder.
     */
    private void authenticateOtp(final Activity activity, final String authIdentifier, final NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        // Holds the login type so the anonymous listeners below can read it later; getAndSet(null)
        // on dispatch reads it once and empties it.
        final AtomicReference providerType = new AtomicReference();
        NPListener securityInfoListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // INACTIVE_ACCOUNT goes to the overload that passes account details from the
                // result on to the caller, not just a code and text.
                if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                    NXPNexonOtpProvider.this.dispatchFailedResult(result, providerAuthenticationInfo);
                    return;
                }
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPNexonOtpProvider.this.dispatchFailedResult(result.errorCode, result.errorText, "");
                    return;
                }
                NXToyGetUserSecurityInfoResult securityInfoResult = (NXToyGetUserSecurityInfoResult) result;
                int securityState = securityInfoResult.result.securityState;
                // A pending cancel is honoured unless the state has become 3, which takes the
                // success branch below instead. For example, the user closes the page after
                // finishing the OTP, so state 3 still succeeds; otherwise the run ends as
                // LOGIN_USER_CANCELED with the localized cancel text.
                if (NXPNexonOtpProvider.this.pendingUserCancelHandle && securityState != 3) {
                    NXPNexonOtpProvider.this.pendingUserCancelHandle = false;
                    NXPNexonOtpProvider.this.dispatchFailedResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_logincancel), "");
                    return;
                }
                if (securityState == 0) {
                    // State 0 passes securityId through undecoded with a null memberSN, whereas
                    // state 3 and the page flow pass the decoded request token and memberSN.
                    NXPKrpcProviderAuthenticationInfo krpcAuthenticationInfo = new NXPKrpcProviderAuthenticationInfo((Integer) providerType.getAndSet(null), providerAuthenticationInfo, securityInfoResult.result.securityId, null);
                    NXPNexonOtpProvider.this.dispatchSuccessResult(krpcAuthenticationInfo);
                    return;
                }
                // securityId decodes to "memberSN|requestToken"
                String[] split = NXStringUtil.base64DecodeStr(securityInfoResult.result.securityId).split("[|]");
                // The regex "[|]" matches a literal pipe, because a bare "|" would be read as
                // alternation. For example "12345|abc" yields requestToken "abc" and memberSN
                // 12345; the decoded text must hold at least two parts with a numeric first part.
                final String requestToken = split[1];
                final Long memberSN = Long.valueOf(Long.parseLong(split[0]));
                if (securityState == 3) {
                    NXPKrpcProviderAuthenticationInfo krpcAuthenticationInfo = new NXPKrpcProviderAuthenticationInfo((Integer) providerType.getAndSet(null), providerAuthenticationInfo, requestToken, memberSN);
                    NXPNexonOtpProvider.this.dispatchSuccessResult(krpcAuthenticationInfo);
                    return;
                }
                // Collects the page's outcome: a cancel re-queries under the cancel flag, an error
                // fails, and a success either carries a security token to finish with or triggers
                // a retry when none is present.
                NPAuthListener authListener = new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle data) {
                        if (resultCode == NXToyErrorCode.LOGIN_USER_CANCELED.getCode()) {
                            NXPNexonOtpProvider.this.pendingUserCancelHandle = true;
                            NXPNexonOtpProvider.this.authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                            return;
                        }
                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPNexonOtpProvider.this.dispatchFailedResult(resultCode, resultMessage, "");
                            return;
                        }
                        // A success without a Bundle cannot carry a token, so it is treated as an
                        // internal error rather than a retry.
                        if (data == null) {
                            NXPNexonOtpProvider.this.dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, "");
                            return;
                        }
                        String securityToken = data.getString(KEY_SECURITY_TOKEN, "");
                        // The registration-success scheme reports success with an empty Bundle, so
                        // the token is empty and the whole flow runs again from the security-info
                        // query, which now sees the device's new state.
                        if (NXStringUtil.isNullOrEmpty(securityToken)) {
                            NXPNexonOtpProvider.this.authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                            return;
                        }
                        NXPKrpcProviderAuthenticationInfo krpcAuthenticationInfo = new NXPKrpcProviderAuthenticationInfo((Integer) providerType.getAndSet(null), providerAuthenticationInfo, securityToken, memberSN);
                        NXPNexonOtpProvider.this.dispatchSuccessResult(krpcAuthenticationInfo);
                    }
                };
                // While the page waits on the member, the member is the OTP user, whom a start in
                // between asks for the OTP.
                NXToySession otpUser = new NXToySession();
                // Records the member as the current user with the run's login type before the page
                // opens, so the session manager knows whom the pending OTP is for.
                otpUser.setType((Integer) providerType.get());
                otpUser.setMemberSNForAutoSignIn(memberSN);
                NXToySessionManager.getInstance().onUpdateUser(otpUser);
                NXPNexonOtpProvider.this.showSecurityWeb(activity, requestToken, authIdentifier, memberSN.longValue(), authListener);
            }
        };
        // A null info means this run continues from an OTP session held by the session manager, so
        // the login type and member number are read from it; otherwise both come from the given
        // info.
        if (providerAuthenticationInfo == null) {
            NXToySession otpUserSession = NXToySessionManager.getInstance().getOtpUserSession();
            providerType.set(Integer.valueOf(otpUserSession.getType()));
            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, authIdentifier, otpUserSession.getMemberSNForAutoSignIn(), securityInfoListener);
        } else {
            providerType.set(Integer.valueOf(providerAuthenticationInfo.getLoginType()));
            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, providerAuthenticationInfo, authIdentifier, securityInfoListener);
        }
    }

    /**
     * Builds the page request, registers one handler per scheme, then creates and shows a fresh
     * dialog. Every handler except the register-token and app-launch ones ends by reporting to
     * authListener and dismissing the dialog. The securityId parameter here holds the request
     * token decoded in authenticateOtp.
     */
    private void showSecurityWeb(final Activity activity, String securityId, final String authIdentifier, final long memberSN, final NPAuthListener authListener) {
        Map<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTH_REQUEST_TOKEN, securityId);
        headers.put(KEY_CLIENT_IDENTIFIER, authIdentifier);
        headers.put(KEY_SIMPLE_AUTH_CALLBACK, activity.getPackageName());
        // The service id is inserted as the gameCode query value; the completion URL is handed to
        // the web layer alongside it.
        NXPWebInfo webInfo = new NXPWebInfo(String.format("https://security.vendor.example/auth/otp/toy?reqType=8&gameCode=%s", NXPApplicationConfigManager.getInstance().getServiceId()));
        webInfo.setHeaders(headers);
        webInfo.setFullScreen(true);
        webInfo.setCompletionUrl("https://security.vendor.example/registered/device/mobile/regist/complete");
        // Fired when the page hands over a registration token; the device is registered with the
        // server in the background and the dialog stays open.
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // A missing token cannot be registered, so the run ends as
                // NEXON_OTP_SCHEME_PARSING_FAILED and the page closes.
                String token = NXStringUtil.parseQueryString(schemeData).get("token");
                if (NXStringUtil.isNullOrEmpty(token)) {
                    ToyLog.e("[registerDeviceTokenScheme] registrationToken is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                    return;
                }
                String otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);
                // The device identifier is sent whole and its fourth colon-separated field
                // separately, so the identifier must contain at least four fields.
                NXPRegisterMobileDeviceWithNexonOTP registerRequest = new NXPRegisterMobileDeviceWithNexonOTP(memberSN, token, otpDeviceIdentifier, authIdentifier, otpDeviceIdentifier.split(":")[3]);
                NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
                requestPostman.postRequest(registerRequest, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // The registration result is only logged; nothing here passes it to
                        // authListener.
                        ToyLog.d(String.format("registerMobileDeviceForNexonOtpWithMemberSN result : %s", result.toString()));
                    }
                });
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The page may fire the success scheme more than once, and only the first is
                // handled. The same flag guards both the device-registration success and the
                // authentication success, so after one fires the other is ignored for the rest of
                // that dialog.
                if (NXPNexonOtpProvider.this.isCalledSuccessScheme) {
                    return;
                }
                NXPNexonOtpProvider.this.isCalledSuccessScheme = true;
                authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
                NXPNexonOtpProvider.this.dismissSecurityWebDialog();
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The failure code is parsed as an int and mapped through OtpError; for example
                // "4001" maps to NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED, while a non-numeric
                // value such as "x1" throws and is reported as NEXON_OTP_SCHEME_PARSING_FAILED.
                String code = NXStringUtil.parseQueryString(schemeData).get("code");
                if (NXStringUtil.isNullOrEmpty(code)) {
                    ToyLog.e("[registerdDeviceFailureScheme] failure code is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                    return;
                }
                try {
                    OtpError otpError = new OtpError(Integer.parseInt(code));
                    authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToyLog.e(String.format("[registerdDeviceFailureScheme] error code parsing failed, queryString : %s", code));
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                }
                // Both the mapped and the parse-failure paths reach this line, so the dialog
                // closes whatever the code was.
                NXPNexonOtpProvider.this.dismissSecurityWebDialog();
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                if (NXPNexonOtpProvider.this.isCalledSuccessScheme) {
                    return;
                }
                // The flag is set before the token is checked, so a success scheme with an empty
                // token still blocks any later success scheme from the same dialog.
                NXPNexonOtpProvider.this.isCalledSuccessScheme = true;
                String token = NXStringUtil.parseQueryString(schemeData).get("token");
                if (NXStringUtil.isNullOrEmpty(token)) {
                    ToyLog.e("[otpAuthCompletionScheme] complete auth token is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                } else {
                    // With a token, the dialog stays open until the server validates it;
                    // validateSecurityInfo reports and dismisses either way.
                    NXPNexonOtpProvider.this.validateSecurityInfo(token, authIdentifier, memberSN, authListener);
                }
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // Same handling as the registration-failure scheme: a missing or non-numeric code
                // gives NEXON_OTP_SCHEME_PARSING_FAILED, and a number goes through OtpError, for
                // example "1000" to NEXON_OTP_INPUT_EXCEED.
                String code = NXStringUtil.parseQueryString(schemeData).get("code");
                if (NXStringUtil.isNullOrEmpty(code)) {
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                    return;
                }
                try {
                    OtpError otpError = new OtpError(Integer.parseInt(code));
                    authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToyLog.e(String.format("[otpAuthFailureScheme] registrationToken parsing failed, queryString : %s", code));
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                }
                NXPNexonOtpProvider.this.dismissSecurityWebDialog();
            }
        });
        // Opens the redirect target in another app and keeps the dialog open; only a missing
        // redirect ends the run.
        webInfo.addSchemeAction(SCHEME_NEXONPLAY_EXECUTION_SCHEME, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                String redirect = NXStringUtil.parseQueryString(schemeData).get("redirect");
                if (NXStringUtil.isNullOrEmpty(redirect)) {
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(redirect));
                intent.addFlags(268435456);
                try {
                    // The page is paused before leaving the app. If no app can handle the target,
                    // ActivityNotFoundException is caught, the page is resumed and told through
                    // failNexonPlayOpen(), and nothing is reported to authListener.
                    NXPNexonOtpProvider.this.otpWebDialog.evaluateJavascript("javascript:pause()");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    NXPNexonOtpProvider.this.otpWebDialog.evaluateJavascript("javascript:resume()");
                    NXPNexonOtpProvider.this.otpWebDialog.evaluateJavascript("javascript:failNexonPlayOpen()");
                }
            }
        });
        // Registered under a full https address rather than a custom scheme, so navigating there
        // opens it outside the dialog.
        webInfo.addSchemeAction(SCHEME_SERIAL_CODE_CHANGE, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The URL opened is the scheme itself, not schemeData, and after opening it the
                // run ends as NEXON_OTP_SERIAL_CODE_CHANGED.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(scheme));
                intent.addFlags(268435456);
                activity.startActivity(intent);
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                NXPNexonOtpProvider.this.dismissSecurityWebDialog();
            }
        });
        NXPWebDialog newInstance = NXPWebDialog.newInstance(activity, webInfo);
        // The field is set before the close listener is attached, so that listener's identity
        // check compares against this dialog from the start.
        this.otpWebDialog = newInstance;
        // Clears the success flag for each new dialog, including retries within one run, so the
        // new page can report success again.
        this.isCalledSuccessScheme = false;
        newInstance.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult closeResult) {
                synchronized (NXPNexonOtpProvider.this.lock) {
                    // A close counts as a user cancel only while a run is pending and this dialog
                    // is still the current one. dismissSecurityWebDialog nulls the field before
                    // dismissing, so a scheme-driven close fails this check and no cancel is
                    // reported on top of the real result.
                    if (NXPNexonOtpProvider.this.authenticateWithOtpListener != null && NXPNexonOtpProvider.this.otpWebDialog == newInstance) {
                        authListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), NXPNexonOtpProvider.ERROR_TEXT_COMMON, new Bundle());
                    }
                }
            }
        });
        // The dialog gets the handlers registered above on webInfo; without them, scheme URLs from
        // the page would not reach this class.
        this.otpWebDialog.setSchemeActions(webInfo.getSchemeActions());
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(this.processLifecycleObserver);
        this.otpWebDialog.showDialog(activity, "NXPWebDialog");
    }

    /**
     * Closes the current dialog at most once: the field is read and nulled under lock, so a second
     * call finds null and returns. The lifecycle observer is removed on every call, even when
     * there is no dialog.
     */
    private void dismissSecurityWebDialog() {
        synchronized (this.lock) {
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(this.processLifecycleObserver);
            NXPWebDialog webDialog = this.otpWebDialog;
            if (webDialog == null) {
                return;
            }
            this.otpWebDialog = null;
            webDialog.dismiss();
        }
    }

    /**
     * Exchanges the page's completion token for a security token on the server, identified by
     * member number and the run's identifier.
     */
    private void validateSecurityInfo(String completeAuthToken, String authIdentifier, long memberSN, final NPAuthListener authListener) {
        NXPValidateSecurityInfoWithNexonOtpRequest validateRequest = new NXPValidateSecurityInfoWithNexonOtpRequest(memberSN, authIdentifier, completeAuthToken);
        NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
        requestPostman.postRequest(validateRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // On failure the server's errorDetail, not errorText, becomes the message
                    // passed to authListener.
                    authListener.onResult(result.errorCode, result.errorDetail, new Bundle());
                    NXPNexonOtpProvider.this.dismissSecurityWebDialog();
                    return;
                }
                // The token is put under KEY_SECURITY_TOKEN, which authListener reads to build the
                // final success info.
                String toySecurityToken = ((NXPValidateNexonOtpSecurityInfoResult) result).result.toySecurityToken;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SECURITY_TOKEN, toySecurityToken);
                authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                NXPNexonOtpProvider.this.dismissSecurityWebDialog();
            }
        });
    }

    /**
     * The listener is read and nulled under lock before it is called, so at most one of the three
     * dispatch methods reaches the caller per run, and any later call returns silently. The
     * callback itself runs while the lock is held.
     */
    private void dispatchSuccessResult(NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (this.lock) {
            NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
            if (listener == null) {
                return;
            }
            this.authenticateWithOtpListener = null;
            listener.onSuccess(providerAuthenticationInfo);
        }
    }

    /**
     * Same once-only handoff as dispatchSuccessResult, reporting the given code, text and detail
     * as an NXPAuthError.
     */
    private void dispatchFailedResult(int errorCode, String errorText, String errorDetail) {
        synchronized (this.lock) {
            NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
            if (listener == null) {
                return;
            }
            this.authenticateWithOtpListener = null;
            listener.onFailure(new NXPAuthError(errorCode, errorText, errorDetail));
        }
    }

    /**
     * For an INACTIVE_ACCOUNT security-info result, the error carries the result's texts plus the
     * provider info, npSN, member id and member type; any other result is reported only as
     * TOY_SDK_INTERNAL_LOGIC_ERROR with empty texts.
     */
    private void dispatchFailedResult(NXToyResult result, NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (this.lock) {
            NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
            if (listener == null) {
                return;
            }
            this.authenticateWithOtpListener = null;
            if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode() && (result instanceof NXToyGetUserSecurityInfoResult)) {
                NXToyGetUserSecurityInfoResult securityInfoResult = (NXToyGetUserSecurityInfoResult) result;
                listener.onFailure(new NXPAuthError(securityInfoResult.errorCode, securityInfoResult.errorText, securityInfoResult.errorDetail, providerAuthenticationInfo, securityInfoResult.result.npSN, securityInfoResult.result.memberId, securityInfoResult.result.memberType));
            } else {
                listener.onFailure(new NXPAuthError(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "", ""));
            }
        }
    }

    /**
     * Called once at the start of each run, not on the retries inside it, so a cancel marker set
     * during a run survives the re-query that checks it.
     */
    private void clearLogicFlag() {
        this.pendingUserCancelHandle = false;
        this.isCalledSuccessScheme = false;
    }

    /**
     * Maps a numeric code from the page's failure schemes to a toolkit error code; the text is
     * always the shared ERROR_TEXT_COMMON.
     */
    private static class OtpError {
        private int errorCode;

        public OtpError(int errorCode) {
            wrappingToyErrorFromOtpError(errorCode);
        }

        /**
         * The outer if-chain handles 41, 1000, 1100, 9999, 4000 and 4001; the nested switches
         * handle the rest. For example 41 maps to NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE, 9999
         * to NEXON_OTP_UNKNOWN and 22 to NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.
         */
        private void wrappingToyErrorFromOtpError(int otpErrorCode) {
            if (otpErrorCode != 41) {
                if (otpErrorCode != 1000) {
                    if (otpErrorCode != 1100) {
                        if (otpErrorCode != 9999) {
                            if (otpErrorCode != 4000) {
                                if (otpErrorCode != 4001) {
                                    // Each default case falls through to the next switch, so a
                                    // code matched by none of them, such as 5, ends at
                                    // NEXON_OTP_INTERNAL_ERROR.
                                    switch (otpErrorCode) {
                                        case -999:
                                            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_UNKNOWN.getCode();
                                            return;
                                        case 1:
                                            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT.getCode();
                                            return;
                                        case 2:
                                            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT.getCode();
                                            return;
                                        default:
                                            switch (otpErrorCode) {
                                                case 11:
                                                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE.getCode();
                                                    return;
                                                default:
                                                    switch (otpErrorCode) {
                                                        case 21:
                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED.getCode();
                                                            return;
                                                        case 22:
                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.getCode();
                                                            return;
                                                        default:
                                                            switch (otpErrorCode) {
                                                                case 31:
                                                                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH.getCode();
                                                                    return;
                                                                case 32:
                                                                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_GAME_CODE_MISMATCH.getCode();
                                                                    return;
                                                                default:
                                                                    switch (otpErrorCode) {
                                                                        case 3000:
                                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode();
                                                                            return;
                                                                        case 3001:
                                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_ALREADY_USING.getCode();
                                                                            return;
                                                                        case 3002:
                                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_UNDER_MAINTENANCE.getCode();
                                                                            return;
                                                                        case 3003:
                                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_NUMBER_NOT_FOUND.getCode();
                                                                            return;
                                                                        default:
                                                                            this.errorCode = NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode();
                                                                            return;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                }
                                // Reached only when the code is 4001, since every other path
                                // through the switches returns before this line.
                                this.errorCode = NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED.getCode();
                                return;
                            }
                            this.errorCode = NXToyErrorCode.NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED.getCode();
                            return;
                        }
                        this.errorCode = NXToyErrorCode.NEXON_OTP_UNKNOWN.getCode();
                        return;
                    }
                    this.errorCode = NXToyErrorCode.NEXON_OTP_EXCEED_THE_PERIOD.getCode();
                    return;
                }
                this.errorCode = NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode();
                return;
            }
            this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE.getCode();
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        /**
         * Never varies with the code, so callers must rely on getErrorCode to tell failures apart.
         */
        public String getErrorText() {
            return NXPNexonOtpProvider.ERROR_TEXT_COMMON;
        }
    }
}
