package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): an access token.
 */
public class LineAccessToken {
    private final String token;

    public LineAccessToken(String token) {
        this.token = token;
    }

    public String getTokenString() {
        return token;
    }
}
