package com.callalin.core.locale;

import java.util.Locale;

/**
 * The locales and countries the SDK knows.
 */
public class NXLocale {

    public enum LOCALE {
        KO_KR("ko_KR"),
        EN_US("en_US"),
        JA_JP("ja_JP"),
        ZH_CN("zh_CN"),
        ZH_TW("zh_TW");

        private final String localeCode;

        LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public Locale toLocale() {
            String[] parts = localeCode.split("_");
            // Every code must keep the "ll_CC" form with one underscore, or parts[1] throws.
            return new Locale(parts[0], parts[1]);
        }
    }

    /**
     * Countries with their ISO 3166 alpha-2 code and numeric code.
     */
    public enum COUNTRY {
        Korea("KR", 410),
        Japan("JP", 392),
        UnitedStates("US", 840),
        China("CN", 156),
        Taiwan("TW", 158),
        /**
         * Unknown's "" and 0 never match, because both lookups skip Unknown. They return it only
         * as the fallback.
         */
        Unknown("", 0);

        private final String countryCode;
        private final int codeNumber;

        COUNTRY(String countryCode, int codeNumber) {
            this.countryCode = countryCode;
            this.codeNumber = codeNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getCodeNumber() {
            return codeNumber;
        }
    }

    /**
     * The locale of a code such as "ko_KR" (or "ko-KR"); a code of another region of a known
     * language gives that language's locale, anything else EN_US.
     */
    public static LOCALE getLocaleCode(String localeCode) {
        // Null gives EN_US, the same as any unknown code.
        if (localeCode == null) {
            return LOCALE.EN_US;
        }
        // "ko-KR" becomes "ko_KR", so both separators match.
        String code = localeCode.replace('-', '_');
        for (LOCALE locale : LOCALE.values()) {
            if (locale.localeCode.equalsIgnoreCase(code)) {
                return locale;
            }
        }
        // This second pass matches the language only, and the first entry in enum order wins.
        // "zh_HK" gives ZH_CN, "en_GB" gives EN_US, and "zh" gives ZH_CN.
        for (LOCALE locale : LOCALE.values()) {
            if (code.toLowerCase(Locale.ROOT).startsWith(locale.localeCode.substring(0, 2) + "_")
                    || code.equalsIgnoreCase(locale.localeCode.substring(0, 2))) {
                return locale;
            }
        }
        return LOCALE.EN_US;
    }

    /**
     * The country of an alpha-2 code such as "KR"; Unknown when the SDK does not know it.
     */
    public static COUNTRY getCountryCode(String countryCode) {
        for (COUNTRY country : COUNTRY.values()) {
            // A null or empty code matches no country and gives Unknown.
            if (country != COUNTRY.Unknown && country.countryCode.equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return COUNTRY.Unknown;
    }

    /**
     * The country of an ISO 3166 numeric code such as 410; Unknown when the SDK does not know it.
     */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country != COUNTRY.Unknown && country.codeNumber == codeNumber) {
                return country;
            }
        }
        return COUNTRY.Unknown;
    }
}
