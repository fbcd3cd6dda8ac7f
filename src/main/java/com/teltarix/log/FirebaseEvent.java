package com.teltarix.log;

import com.teltarix.KGResult;
import com.teltarix.Logger;

/**
 * The platform's usage events (class, method, result). The analytics service that a game may
 * add is not part of this build, so the events go to the log.
 */
public final class FirebaseEvent {

    private static final String TAG = "KGEvent";

    private FirebaseEvent() {}

    public static void sendEvent(String className, String methodName, KGResult<?> result) {
        // A null result logs "none". Only the code is logged, not the description.
        Logger.d(TAG, className + "." + methodName + ": " + (result == null ? "none" : result.getCode()));
    }
}
