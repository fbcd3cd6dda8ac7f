package com.callalin.platform.auth;

import android.app.Activity;

/**
 * A provider that signs the user in and answers the credentials the game server takes.
 */
public interface NXPSignIn {
    /**
     * The answer comes only through the listener; getProviderCode tells which provider gave it.
     */
    void signIn(Activity activity, NXPProviderAuthenticationListener listener);

    /** The provider's login type (NXToyLoginType value). */
    int getProviderCode();
}
