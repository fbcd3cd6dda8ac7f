/*
 * Resolves a string resource in a chosen language and falls back to the device default, then
 * English, when that language isn't one of the supported locale strings. The single instance is
 * made lazily through a holder class.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Localizer
 *
 *  Create Localizer as the singleton.
 *
 */
public class Localizer {
	private List<String> supportedLocales;

	private static class InstanceHolder {
		private static final Localizer instance = new Localizer();
	}

	private Localizer() {
		supportedLocales = new ArrayList<>();
		supportedLocales.add(Locale.ENGLISH.toString());
		supportedLocales.add(Locale.KOREA.toString());	// ko_kr
		supportedLocales.add(Locale.KOREAN.toString());	// ko
	}

	static Localizer getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Switches the shared Resources configuration to the target locale, reads the string and
	 * restores the saved locale. An input like "ko_KR" becomes language ko, country KR; only the
	 * first two parts are used.
	 */
	private static String getLocalizedString(Context context, String language, int id) {
		if (TextUtils.isEmpty(language)) {
			language = Locale.getDefault().toString();
		}

		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		Locale saveLocale = conf.locale;

		Locale locale;
		if (language.contains("_")) {
			String[] splited = language.split("_");
			locale = new Locale(splited[0], splited[1]);
		} else {
			locale = new Locale(language);
		}

		conf.locale = locale;
		res.updateConfiguration(conf, null);
		String localizedString = res.getString(id);
		conf.locale = saveLocale;
		res.updateConfiguration(conf, null);

		return localizedString;
	}

	String getString(Context context, int id, String language) {
		// The match is by exact string, so "en_US" doesn't match "en". It falls to the default
		// locale, then to English.
		if (!supportedLocales.contains(language)) {
			language = Locale.getDefault().toString();
			if (!supportedLocales.contains(language)) {
				language = Locale.ENGLISH.toString();
			}
		}

		return getLocalizedString(context, language, id);
	}
}
