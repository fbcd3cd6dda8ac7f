package kr.co.callalin.npaccount;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The SDK's texts in the locale, and the country, that the common preferences hold (set by the
 * game through the SDK's options; the device's at first start).
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // The next getInstance builds a new manager on whatever context it is given.
            instance = null;
        }
    };

    private Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context;
    }

    /**
     * The manager on the application's context.
     */
    public static NXToyLocaleManager getInstance() {
        return getInstance(NXPApplicationManager.getInstance().getApplicationContext());
    }

    /**
     * The context matters only on the first call; later calls return the first manager whatever
     * they pass.
     */
    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            // Taking the application context keeps an activity passed here from being held by the
            // static instance.
            instance = new NXToyLocaleManager(context.getApplicationContext());
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * The string in the locale of the common preferences.
     */
    public String getString(int resId) {
        // The locale is read on each call, so a locale changed in the preferences applies to the
        // next string.
        return getString(resId, NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public String getString(int resId, String localeCode) {
        return NXLocalizedString.getText(context, localeCode, resId);
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.getCountryCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }
}
