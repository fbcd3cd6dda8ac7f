package com.callalin.core.requestpostman.constants;

/**
 * The share screen's targets: the number reported to the game and the app that takes the text
 * (SMS and email go to whatever app handles their scheme).
 */
public enum NXToyShareType {
    /**
     * type is the number reported to the game, so 1 to 6 must keep their meaning.
     */
    FACEBOOK(1, "com.facebook.katana"),
    TWITTER(2, "com.twitter.android"),
    LINE(3, "jp.naver.line.android"),
    BAND(4, "com.nhn.android.band"),
    /**
     * With no package set, the scheme picks the app.
     */
    SMS(5, ""),
    EMAIL(6, "");

    private final int type;
    private final String packageName;

    NXToyShareType(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }
}
