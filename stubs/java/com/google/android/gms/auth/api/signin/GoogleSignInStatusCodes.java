package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for the Google Sign-In SDK's status codes: the user cancelled the sign-in.
 */
public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {}
}
