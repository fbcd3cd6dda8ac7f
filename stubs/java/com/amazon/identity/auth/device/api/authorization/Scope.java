package com.amazon.identity.auth.device.api.authorization;

/**
 * STAND-IN for the Login with Amazon SDK (not served): a scope the app asks for.
 */
public interface Scope {
    String getName();
}
