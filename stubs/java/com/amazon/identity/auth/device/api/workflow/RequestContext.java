package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.callalin.standin.StandInAccounts;

/**
 * STAND-IN for the Login with Amazon SDK (not served): the app's side of an authorization: the sign-in
 * screen opens over the app, and the answer (the account the user picks there,
 * StandInAccounts.AMAZON) comes when the app's screen resumes.
 */
public class RequestContext {

    private AuthorizeListener listener;
    private boolean pending;

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /** Called by AuthorizationManager.authorize: the sign-in screen opens. */
    public void startAuthorization() {
        pending = true;
    }

    public void onResume() {
        if (!pending) {
            return;
        }
        pending = false;
        StandInAccounts.Account account = StandInAccounts.AMAZON.answerSignIn();
        if (account == null) {
            listener.onCancel(new AuthCancellation("The user cancelled the sign-in."));
        } else {
            listener.onSuccess(new AuthorizeResult(StandInAccounts.AMAZON.issueToken(account)));
        }
    }
}
