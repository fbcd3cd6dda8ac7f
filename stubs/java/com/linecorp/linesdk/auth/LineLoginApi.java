package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.callalin.standin.StandInAccounts;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

/**
 * STAND-IN for the LINE SDK v5 (not served): the sign-in screen (StandInAccounts.LINE's): the
 * host answers it with the account the user picks there (extra "account"), or with none when the
 * user cancels it; the result is that account's profile and a new token.
 */
public final class LineLoginApi {

    private LineLoginApi() {}

    /**
     * Context, channel ID and params are ignored here; the LINE SDK builds its sign-in intent from
     * them.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return StandInAccounts.LINE.signInIntent();
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        StandInAccounts.Account account = intent == null ? null : StandInAccounts.LINE.account(intent.getStringExtra(StandInAccounts.EXTRA_ACCOUNT));
        if (account == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null, new LineApiError("The user cancelled the sign-in."));
        }
        String token = StandInAccounts.LINE.issueToken(account);
        LineApiClient.signedIn(token);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(account.id, account.name), new LineIdToken(account.email), new LineCredential(new LineAccessToken(token)), null);
    }
}
