package com.amazon.identity.auth.device;

/**
 * STAND-IN for the Login with Amazon SDK (not served): an error of the service.
 */
public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
