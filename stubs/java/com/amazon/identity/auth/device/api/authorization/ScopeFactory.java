package com.amazon.identity.auth.device.api.authorization;

/**
 * STAND-IN for the Login with Amazon SDK (not served): scopes by name.
 */
public final class ScopeFactory {
    private ScopeFactory() {}

    public static Scope scopeNamed(final String name) {
        return () -> name;
    }
}
