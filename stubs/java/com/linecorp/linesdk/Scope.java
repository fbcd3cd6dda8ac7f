package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): the scopes asked for.
 */
public final class Scope {
    public static final Scope OPENID_CONNECT = new Scope("openid");
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OC_EMAIL = new Scope("email");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
