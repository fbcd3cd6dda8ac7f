package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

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
     * Signs the user out of the SDK: the session is dropped (the service id stays).
     */
    public void logout(Activity activity, NPListener listener) {
        ToyLog.d("logout. loginType:" + NXToySessionManager.getInstance().getSession().getType());
        NXToySessionManager.getInstance().removeSession();
        if (listener != null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
        }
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
