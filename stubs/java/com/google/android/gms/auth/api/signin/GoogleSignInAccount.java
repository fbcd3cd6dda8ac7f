package com.google.android.gms.auth.api.signin;

import com.callalin.standin.StandInAccounts;

/**
 * STAND-IN for the Google Sign-In SDK's signed-in account: its id, ID token, email and name.
 */
public class GoogleSignInAccount {

    final StandInAccounts.Account account;
    private final String idToken;

    GoogleSignInAccount(StandInAccounts.Account account, String idToken) {
        this.account = account;
        this.idToken = idToken;
    }

    public String getId() {
        return account.id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        // Given even without requestEmail, whereas the SDK returns null then.
        return account.email;
    }

    public String getDisplayName() {
        return account.name;
    }
}
