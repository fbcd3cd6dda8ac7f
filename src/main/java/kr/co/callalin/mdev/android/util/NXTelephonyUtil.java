package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network's codes from its operator ("MCC" + "MNC", e.g. "45005"); null when the
 * device has no network operator.
 */
public class NXTelephonyUtil {

    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // "45005" gives "450" as MCC and "05" as MNC below.
        return operator != null ? operator.substring(0, 3) : null;
    }

    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator != null ? operator.substring(3) : null;
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        // An operator of three characters or fewer, the empty string included, counts as none.
        // That keeps both substrings in range.
        return (operator != null && operator.length() > 3) ? operator : null;
    }
}
