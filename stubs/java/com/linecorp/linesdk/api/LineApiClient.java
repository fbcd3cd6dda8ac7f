package com.linecorp.linesdk.api;

import com.callalin.standin.StandInAccounts;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * STAND-IN for the LINE SDK v5 (not served): the API client over the service's accounts
 * (StandInAccounts.LINE): the token of the last sign-in, kept as the SDK keeps it, and the calls
 * the service answers for it.
 */
public class LineApiClient {

    /** The token of the last sign-in on the device (the SDK keeps it across app starts). */
    static volatile String currentToken;

    LineApiClient(String channelId) {
    }

    public static void signedIn(String token) {
        currentToken = token;
    }

    private StandInAccounts.Account account() {
        return StandInAccounts.LINE.accountOfToken(currentToken);
    }

    private static <T> LineApiResponse<T> notSignedIn() {
        return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, new LineApiError("invalid access token"));
    }

    public LineApiResponse<?> logout() {
        if (currentToken != null) {
            StandInAccounts.LINE.revokeToken(currentToken);
        }
        currentToken = null;
        return LineApiResponse.createAsSuccess(null);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return account() == null ? notSignedIn() : LineApiResponse.createAsSuccess(new LineAccessToken(currentToken));
    }

    public LineApiResponse<LineProfile> getProfile() {
        StandInAccounts.Account account = account();
        return account == null ? notSignedIn() : LineApiResponse.createAsSuccess(new LineProfile(account.id, account.name));
    }

    public LineApiResponse<LineCredential> verifyToken() {
        return account() == null ? notSignedIn() : LineApiResponse.createAsSuccess(new LineCredential(new LineAccessToken(currentToken)));
    }
}
