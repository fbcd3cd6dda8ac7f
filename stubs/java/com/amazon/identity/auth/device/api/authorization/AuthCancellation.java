package com.amazon.identity.auth.device.api.authorization;

/**
 * STAND-IN for the Login with Amazon SDK (not served): the user cancelled the sign-in.
 */
public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
