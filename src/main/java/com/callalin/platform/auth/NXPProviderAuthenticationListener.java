package com.callalin.platform.auth;

import android.support.annotation.NonNull;

import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * The answer of a sign-in. A failure comes in one of two forms, as the caller has it; a listener
 * implements the one it reads, and the other form is handed to it.
 */
public interface NXPProviderAuthenticationListener {

    void onSuccess(@NonNull NXPProviderAuthenticationInfo info);

    default void onFailure(int errorCode, String errorText) {
        try {
            if (getClass().getMethod("onFailure", NXPAuthError.class).getDeclaringClass()
                    != NXPProviderAuthenticationListener.class) {
                onFailure(new NXPAuthError(errorCode, errorText, errorText));
            }
        } catch (NoSuchMethodException e) {
            // not reached: the method is declared on this interface
        }
    }

    default void onFailure(@NonNull NXPAuthError error) {
        onFailure(error.getErrorCode(), error.getErrorText());
    }
}
