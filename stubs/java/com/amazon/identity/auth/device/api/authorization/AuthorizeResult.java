package com.amazon.identity.auth.device.api.authorization;

/**
 * STAND-IN for the Login with Amazon SDK (not served): an authorization: the access token, null when the user has authorized none.
 */
public class AuthorizeResult {
    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
