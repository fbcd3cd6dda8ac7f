package com.teltarix.auth.view;

/**
 * The platform's sign-in screens.
 */
public final class LoginUIManager {

    /** Why the IDP list is shown: to sign in, or to connect another IDP to the player. */
    public enum RequestType {
        /**
         * LOGIN signs a player in; CONNECT adds an IDP to the player already signed in.
         */
        LOGIN,
        CONNECT
    }

    private LoginUIManager() {}
}
