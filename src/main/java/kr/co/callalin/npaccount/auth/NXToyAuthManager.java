package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyGpgLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.otp.NXPNexonOtpProvider;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The signed-in user's account: their information, their terms and signing out. Each answer comes
 * through the listener, on the main thread when it comes from the server.
 */
public class NXToyAuthManager {

    private static NXToyAuthManager instance;

    public static synchronized NXToyAuthManager getInstance() {
        if (instance == null) {
            instance = new NXToyAuthManager();
        }
        return instance;
    }

    private NXToyAuthManager() {
    }

    /**
     * Signs the user out of the SDK: the provider of the session's login signs out too, then the
     * session is dropped (the service id stays).
     */
    public void logout(Activity activity, final NPListener listener) {
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        ToyLog.d("logout. loginType:" + loginType);
        // Types without a provider sign out of the SDK only.
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider != null && provider.isConnected()) {
            // The provider's logout answers no one (null listener); the session is dropped
            // whatever it does.
            provider.logout(activity.getApplicationContext(), null);
        }
        NXToySessionManager.getInstance().removeSession();
        if (listener != null) {
            // Answers SUCCESS at once, on the caller's thread; the listener may be null here.
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
        }
    }

    /**
     * A fast login is a guest login kept by the player's Play Games id (the service uses the game
     * center id): the SDK connects Play Games for it as for a game center login.
     */
    public boolean isFastLogin(int loginType) {
        return loginType == NXToyLoginType.LoginTypeGuest.getValue() && NXToyCommonPreferenceController.getInstance().getUseGCID();
    }

    /**
     * Asks the Facebook user again for the data access the game uses (the Facebook provider signs
     * in again); UNSUPPORTED without the Facebook SDK.
     */
    public void reauthorizeDataAccessUsingFacebook(Activity activity, final NPListener listener) {
        NPAuthPlugin facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if (facebook == null) {
            // The listener is required here, unlike in logout.
            listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }
        facebook.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // The provider's code and message pass through as they are; its Bundle is dropped.
                listener.onResult(new NXToyResult(code, message, message));
            }
        });
    }

    /**
     * The signed-in user's information from the server; without a signed-in user, an
     * NXToyUserInfoResult with TOYSERVER_AUTH_NOT_VALID.
     */
    public void getUserInfo(final NPListener listener) {
        // Checked locally, so no request goes out without a session.
        if (NXToySessionManager.getInstance().getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            String message = NXToyLocaleManager.getInstance().getString(R.string.npres_get_userinfo_fail);
            listener.onResult(new NXToyUserInfoResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), message, message));
            return;
        }

        NXToyRequestPostman.getInstance().postRequest(new NXToyGetUserInfoRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Shows the terms of termsAgree the user has not agreed to yet, and answers once they agreed
     * (or at once with SUCCESS when there are none). The optional terms are left out when the user
     * consigned them already (isPrivacyConsigned).
     */
    public void agreeTermsIfHasAdditionalTerms(Activity activity, List<NXToyTerm> termsAgree, boolean isPrivacyConsigned, NPListener listener) {
        List<NXToyTerm> additionalTerms = new ArrayList<>();
        if (termsAgree != null) {
            for (NXToyTerm term : termsAgree) {
                // With isPrivacyConsigned true, an unagreed term with isOptional -1 is shown and
                // one with isOptional 0 is not. With it false, every term whose isAgree is not 1
                // is shown.
                if (term.isAgree != 1 && !(isPrivacyConsigned && term.isOptional != -1)) {
                    additionalTerms.add(term);
                }
            }
        }

        if (additionalTerms.isEmpty()) {
            // Answers at once, on the caller's thread, tagged AgreeTerms.
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.AgreeTerms.getValue()));
            return;
        }

        ToyLog.d("additional terms:" + additionalTerms.size());
        NXPTermsManager.getInstance().show(activity, additionalTerms, true, listener);
    }

    /**
     * Whether the member of the provider's id (login type and member id) protects signing in with
     * an OTP (NXToyGetUserSecurityInfoResult).
     */
    public void getUserSecurityInfo(int loginType, String memberId, final NPListener listener) {
        // No auth identifier and no password: the member is looked up by login type and member id
        // alone.
        post(new NXToyGetUserSecurityInfoRequest(null, loginType, memberId, null), listener);
    }

    /**
     * The same for the member who signs in with these credentials.
     */
    public void getUserSecurityInfo(Activity activity, NXPProviderAuthenticationInfo info, String authIdentifier, final NPListener listener) {
        char[] password = info.getPasswordChars();
        // A provider without a password sends null, not an empty string.
        post(new NXToyGetUserSecurityInfoRequest(authIdentifier, info.getLoginType(), info.getId(), password == null ? null : new String(password)), listener);
    }

    private void post(NXToyGetUserSecurityInfoRequest request, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Whether the member protects signing in with an OTP (NXToyGetUserSecurityInfoResult).
     */
    public void getUserSecurityInfo(Context context, String authIdentifier, long memberSN, final NPListener listener) {
        NXToyGetUserSecurityInfoRequest request = new NXToyGetUserSecurityInfoRequest(authIdentifier, memberSN);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Signs in with the account of loginType instead of the current one. Its provider signs the
     * user in first; a provider that signs in at the game server itself (the membership's dialog)
     * answers the sign-in's result and session (KEY_TOY_RESULT, KEY_TOY_SESSION), any other its
     * id and token, which are signed in here (the id from the provider's user info when its
     * sign-in answers none). A guest needs no provider: the game server signs in this device's
     * guest. Play Games signs in with the player and the server auth code of the Play Games
     * manager, which the game server exchanges; the session keeps the player. Where the service
     * uses the OTP, the membership's credentials pass the member's OTP check first. A withdrawal
     * to recover or a user signed in elsewhere keeps the credentials on the session (pending auth
     * info) for recoverUser and resolveAlreadyLoginedUser.
     */
    public void changeAccount(final Activity activity, final int loginType, final NPListener listener) {
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            // The guest's id is this device's UUID, and it has no password.
            signIn(activity, new NXPProviderAuthenticationInfo(loginType, NXToyCommonPreferenceController.getInstance().getUUID(), (char[]) null), !isGuest(), null, listener);
            return;
        }
        if (loginType == NXToyLoginType.LoginTypeGameCenter.getValue()) {
            NXPGameCenterManager.getInstance().connect(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // A failed connect is wrapped as an NXToyLoginResult, like every answer of
                    // changeAccount.
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(new NXToyLoginResult(result.errorCode, result.errorText, result.errorDetail));
                        return;
                    }
                    // On SUCCESS the connect answers an NXToyGpgLoginResult, which this cast
                    // relies on.
                    NXToyGpgLoginResult.ResultSet player = ((NXToyGpgLoginResult) result).result;
                    // The player id is the account id and the server auth code stands as the
                    // password; the code may be null.
                    NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(loginType, player.playerId, player.authCode == null ? null : player.authCode.toCharArray());
                    // Only this gcid makes signIn set the session's game center and Play Games
                    // ids.
                    info.setGcid(player.playerId);
                    signIn(activity, info, !isGuest(), null, listener);
                }
            });
            return;
        }
        // Guests and game center returned above, so only the other types need a provider.
        final NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider == null) {
            listener.onResult(new NXToyLoginResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }
        // Only the membership login with the OTP in use goes through NXPSignIn, so that provider
        // must implement it.
        if (loginType == NXToyLoginType.LoginTypeNXCom.getValue() && NXPService.getInstance().isAvailableNexonOTP()) {
            ((NXPSignIn) provider).signIn(activity, new NXPProviderAuthenticationListener() {
                @Override
                public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                    signInWithOtp(activity, info, listener);
                }

                @Override
                public void onFailure(int errorCode, String errorText) {
                    listener.onResult(new NXToyLoginResult(errorCode, errorText, errorText));
                }
            });
            return;
        }
        provider.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // A provider that signed in at the game server answers KEY_TOY_RESULT. That result
                // is taken ahead of code, even a failing code.
                String toyResult = data == null ? null : data.getString(NPAuthPlugin.KEY_TOY_RESULT);
                if (toyResult != null) {
                    String sessionJson = data.getString(NPAuthPlugin.KEY_TOY_SESSION);
                    // Without a session there are no pending credentials, so a withdrawal or
                    // resolve answer leaves nothing for recoverUser or resolveAlreadyLoginedUser.
                    NXToySession session = sessionJson == null ? null : NXJsonUtil.fromObject(sessionJson, NXToySession.class);
                    finishSignIn(NXJsonUtil.fromObject(toyResult, NXToyLoginResult.class), session, session == null ? null : session.getPendingAuthInfo(), listener);
                    return;
                }
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyLoginResult(code, message, message));
                    return;
                }
                // The token comes from the sign-in's Bundle, because the user-info call answers
                // with a different one.
                final String token = data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
                // When the sign-in gives no id, the provider's user info supplies both the id and
                // the email.
                if (data.getString(NPAuthPlugin.KEY_ID) == null) {
                    provider.getUserInfo(activity.getApplicationContext(), new NPAuthListener() {
                        @Override
                        public void onResult(int code, String message, Bundle user) {
                            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                                listener.onResult(new NXToyLoginResult(code, message, message));
                                return;
                            }
                            signIn(activity, loginType, user.getString(NPAuthPlugin.KEY_ID), token, user.getString(NPAuthPlugin.KEY_EMAIL), listener);
                        }
                    });
                    return;
                }
                signIn(activity, loginType, data.getString(NPAuthPlugin.KEY_ID), token, data.getString(NPAuthPlugin.KEY_EMAIL), listener);
            }
        });
    }

    private void signIn(Activity activity, int loginType, String id, String token, String email, NPListener listener) {
        // A null token goes as an empty password, unlike the guest's null.
        NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(loginType, id, token == null ? new char[0] : token.toCharArray(), email);
        signIn(activity, info, !isGuest(), null, listener);
    }

    private static boolean isGuest() {
        // Read when called, so it describes the session as it was before this sign-in.
        return NXToySessionManager.getInstance().getSession().getType() == NXToyLoginType.LoginTypeGuest.getValue();
    }

    /**
     * The member's OTP check (NXPNexonOtpProvider, which passes a member without OTP security at
     * once); while it waits on the member, the member is the OTP user. The sign-in then sends what
     * the check gave.
     */
    private void signInWithOtp(final Activity activity, NXPProviderAuthenticationInfo info, final NPListener listener) {
        new NXPNexonOtpProvider().authenticateWithOtp(activity, info, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo checked) {
                // The OTP user is cleared on both outcomes, so it never outlasts the check.
                NXToySessionManager.getInstance().onUpdateUser(null);
                signIn(activity, checked, !isGuest(), null, listener);
            }

            @Override
            public void onFailure(@NonNull NXPAuthError error) {
                NXToySessionManager.getInstance().onUpdateUser(null);
                listener.onResult(new NXToyLoginResult(error.getErrorCode(), error.getErrorText(), error.getErrorDetail()));
            }
        });
    }

    /** Signs in with the pending credentials to the user whose withdrawal is pending; it stays. */
    public void recoverUser(Activity activity, NPListener listener) {
        // A recovery sends the current npsn only from a guest, the same as changeAccount.
        signInPending(activity, !isGuest(), NXToySignInRequestOptionalBody.ACTION_RECOVER, listener);
    }

    /**
     * Signs in with the pending credentials to the user signed in on another device, which is
     * signed out. A guest (fromSignedInAccount false) signs in as the caller.
     */
    public void resolveAlreadyLoginedUser(Activity activity, boolean fromSignedInAccount, NPListener listener) {
        signInPending(activity, fromSignedInAccount, NXToySignInRequestOptionalBody.ACTION_RESOLVE, listener);
    }

    private void signInPending(Activity activity, boolean fromSignedInAccount, String action, NPListener listener) {
        NXPProviderAuthenticationInfo info = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
        // Only a withdrawal or signed-in-elsewhere answer leaves pending credentials
        // (finishSignIn); without them there is nothing to continue.
        if (info == null) {
            listener.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "No sign-in is pending", "No sign-in is pending"));
            return;
        }
        signIn(activity, info, fromSignedInAccount, action, listener);
    }

    private void signIn(Activity activity, final NXPProviderAuthenticationInfo info, boolean fromSignedInAccount, String action, final NPListener listener) {
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        // Both device ids are required; without either, no request goes out.
        if (NXStringUtil.isNull(controller.getUUID()) || NXStringUtil.isNull(controller.getUUID2())) {
            listener.onResult(new NXToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", "UUID is null"));
            return;
        }
        // For example, a guest with npsn 1234 sends "1234" as the caller, while a signed-in
        // account, or a resolve with fromSignedInAccount true, sends "0".
        NXToySession current = NXToySessionManager.getInstance().getSession();
        // Only a guest signs in as the caller, whose user may take the account.
        String callerNpsn = fromSignedInAccount ? "0" : String.valueOf(current.getNpsn());
        final NXToySession session = current.copy();
        NXToySignInRequestOptionalBody optionalBody = new NXToySignInRequestOptionalBody(activity, info.getEmail(), action);
        // Only credentials of the KRPC kind carry a security token to send.
        if (info instanceof NXPKrpcProviderAuthenticationInfo) {
            optionalBody.securityToken = ((NXPKrpcProviderAuthenticationInfo) info).getSecurityToken();
        }
        NXToySignInRequest request = new NXToySignInRequest(callerNpsn, info.getId(), info.getPasswordChars(), controller.getUUID(), controller.getUUID2(),
                info.getLoginType(), optionalBody);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyLoginResult loginResult = (NXToyLoginResult) result;
                // The cast expects this request to be answered with an NXToyLoginResult, failures
                // included.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    session.setNpsn(loginResult.result.npSN);
                    session.setNPToken(loginResult.result.npToken);
                    session.setUMKey(loginResult.result.umKey);
                    session.setType(info.getLoginType());
                    session.setAccountId(info.getId());
                    // An email that is not valid is stored as empty, not as given.
                    session.setEmailId(NXStringUtil.isValidEmail(info.getEmail()) ? info.getEmail() : "");
                    // Only Play Games sign-ins carry a gcid; other sign-ins leave those ids
                    // untouched.
                    if (info.getGcid() != null) {
                        session.setGcId(info.getGcid());
                        session.setGpgId(info.getGcid());
                    }
                }
                finishSignIn(loginResult, session, info, listener);
            }
        });
    }

    private void finishSignIn(NXToyLoginResult result, NXToySession session, NXPProviderAuthenticationInfo info, NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
            // The pending credentials are cleared on the live session and on the new one, so no
            // later recoverUser reuses them.
            sessionManager.getSession().setPendingAuthInfo(null);
            session.setPendingAuthInfo(null);
            // Only SUCCESS replaces the session; a failed sign-in leaves the live one in place.
            sessionManager.setSession(session);
        } else if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
                || result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
            // These are kept on the live session, which a failure leaves in place, so recoverUser
            // or resolveAlreadyLoginedUser can sign in without the provider again.
            sessionManager.getSession().setPendingAuthInfo(info);
        }
        // Every outcome answers exactly once. Other errors leave any pending credentials as they
        // were.
        listener.onResult(result);
    }
}
