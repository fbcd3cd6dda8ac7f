package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.tasks.Task;

/**
 * STAND-IN for the Google Sign-In SDK's client: its sign-in screen (the service's, which the host
 * answers) and the sign-out.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return StandInAccounts.GOOGLE.signInIntent();
    }

    public Task<Void> signOut() {
        StandInAccounts.GOOGLE.signOut();
        return new Task<>(null, null);
    }
}
