package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.locale.NXLocale;

/**
 * Reads a string resource in a given locale, whatever the device's locale is. A locale without
 * its own resources falls back to the default (English) ones.
 */
public class NXLocalizedString {

    public static String getText(Context context, String localeCode, int resId) {
        // The copy keeps the app's own configuration and locale unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(NXLocale.getLocaleCode(localeCode).toLocale());
        // Builds a new context on every call, so callers that read many strings pay that cost each
        // time.
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
