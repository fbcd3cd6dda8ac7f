package kr.co.callalin.npaccount.auth.util;

import java.util.UUID;

/**
 * Identifiers the sign-in calls send.
 */
public class NXPIdentifierUtil {

    /** A new identifier for one OTP check, so the server can tell one attempt from another. */
    public static String generateOtpAuthIdentifier() {
        return UUID.randomUUID().toString();
    }
}
