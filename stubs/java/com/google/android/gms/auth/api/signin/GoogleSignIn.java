package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * STAND-IN for the Google Sign-In SDK (play-services-auth signs in only through the device's Play
 * services, which Robolectric lacks): the called members only, over the device's Google accounts
 * (StandInAccounts.GOOGLE). The sign-in screen's answer names the account the user picked; its ID
 * token is a token of the account that the service issues.
 */
public final class GoogleSignIn {

    private static volatile GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Context and options are ignored here, while the SDK builds the client from what the
        // options request.
        return new GoogleSignInClient();
    }

    /** The account of the sign-in screen's answer, or its failure (the user cancelled: SIGN_IN_CANCELLED). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        StandInAccounts.Account account = StandInAccounts.GOOGLE.account(data == null ? null : data.getStringExtra(StandInAccounts.EXTRA_ACCOUNT));
        if (account == null) {
            return new Task<>(null, new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        lastSignedIn = new GoogleSignInAccount(account, StandInAccounts.GOOGLE.issueToken(account));
        return new Task<>(lastSignedIn, null);
    }

    /** The account signed in last, while it is still signed in on the device. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        GoogleSignInAccount account = lastSignedIn;
        return account != null && account.account == StandInAccounts.GOOGLE.signedIn() ? account : null;
    }
}
