package com.amazon.identity.auth.device.api.authorization;

/**
 * STAND-IN for the Login with Amazon SDK (not served): the profile scope.
 */
public final class ProfileScope {
    private ProfileScope() {}

    public static Scope profile() {
        return ScopeFactory.scopeNamed("profile");
    }
}
