package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.callalin.standin.StandInAccounts;

/**
 * STAND-IN for the Login with Amazon SDK (not served): authorization over the service's accounts
 * (StandInAccounts.AMAZON): the signed-in account's token, its authorization, its sign-out.
 */
public final class AuthorizationManager {

    private AuthorizationManager() {}

    public static void authorize(AuthorizeRequest request) {
        request.requestContext.startAuthorization();
    }

    /** The signed-in account's token; null when the user has authorized the app for none. */
    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        final StandInAccounts.Account account = StandInAccounts.AMAZON.signedIn();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(new AuthorizeResult(account == null ? null : StandInAccounts.AMAZON.issueToken(account))));
    }

    public static void signOut(Context context, final Listener<Void, AuthError> listener) {
        StandInAccounts.Account account = StandInAccounts.AMAZON.signedIn();
        if (account != null) {
            StandInAccounts.AMAZON.revokeTokens(account);
        }
        StandInAccounts.AMAZON.signOut();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(null));
    }
}
