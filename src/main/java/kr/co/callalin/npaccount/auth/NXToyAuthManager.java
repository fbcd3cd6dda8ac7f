package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import android.os.Bundle;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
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
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider != null && provider.isConnected()) {
            provider.logout(activity.getApplicationContext(), null);
        }
        NXToySessionManager.getInstance().removeSession();
        if (listener != null) {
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
            listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }
        facebook.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                listener.onResult(new NXToyResult(code, message, message));
            }
        });
    }

    /**
     * The signed-in user's information from the server; without a signed-in user, an
     * NXToyUserInfoResult with TOYSERVER_AUTH_NOT_VALID.
     */
    public void getUserInfo(final NPListener listener) {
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
                if (term.isAgree != 1 && !(isPrivacyConsigned && term.isOptional != -1)) {
                    additionalTerms.add(term);
                }
            }
        }

        if (additionalTerms.isEmpty()) {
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
        post(new NXToyGetUserSecurityInfoRequest(null, loginType, memberId, null), listener);
    }

    /**
     * The same for the member who signs in with these credentials.
     */
    public void getUserSecurityInfo(Activity activity, NXPProviderAuthenticationInfo info, String authIdentifier, final NPListener listener) {
        char[] password = info.getPasswordChars();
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
}
