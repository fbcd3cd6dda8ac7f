package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for the Google Sign-In SDK's options: what the sign-in asks for (the stand-in's
 * accounts always answer an ID token and their email).
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /** An ID token for the game's server (its web client id). */
        public Builder requestIdToken(String serverClientId) {
            // Ignored here; the SDK records it in the options.
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
