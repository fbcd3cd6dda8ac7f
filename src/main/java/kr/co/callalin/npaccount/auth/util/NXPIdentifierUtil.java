package kr.co.callalin.npaccount.auth.util;

import android.app.Activity;
import android.os.Build;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.UUID;

/**
 * Identifiers the sign-in calls send.
 */
public class NXPIdentifierUtil {

    /** A new identifier for one OTP check, so the server can tell one attempt from another. */
    public static String generateOtpAuthIdentifier() {
        // A random version 4 UUID, new on each call, so no two attempts share one.
        return UUID.randomUUID().toString();
    }

    /**
     * This device for the member's OTP: "android:model:OS version:device UUID", the device UUID
     * (the SDK's, as sign-ins send it) being the fourth part.
     */
    public static String getOtpDeviceIdentifier(Activity activity) {
        return "android:" + Build.MODEL + ":" + Build.VERSION.RELEASE + ":" + NXToyCommonPreferenceController.getInstance().getUUID();
    }
}
