package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): the credential of a sign-in.
 */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
