package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.callalin.standin.StandInAccounts;

/**
 * STAND-IN for the Login with Amazon SDK (not served): the signed-in account's profile.
 */
public class User {

    private final StandInAccounts.Account account;

    private User(StandInAccounts.Account account) {
        this.account = account;
    }

    public static void fetch(Context context, final Listener<User, AuthError> listener) {
        final StandInAccounts.Account account = StandInAccounts.AMAZON.signedIn();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                listener.onError(new AuthError("No authorized account."));
            } else {
                listener.onSuccess(new User(account));
            }
        });
    }

    public String getUserId() {
        return account.id;
    }

    public String getUserName() {
        return account.name;
    }

    public String getUserEmail() {
        return account.email;
    }
}
