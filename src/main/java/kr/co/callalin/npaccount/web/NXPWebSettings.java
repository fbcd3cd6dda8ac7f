package kr.co.callalin.npaccount.web;

import android.graphics.Rect;

/**
 * Settings of an in-app web (NXPWeb), kept as JSON in the web fragment's arguments and sent as
 * JSON by native callers: the margins of the web view inside the activity's content, and a tag
 * that the close result carries as its screen name.
 */
public class NXPWebSettings {
    private Rect margins = new Rect();
    private String tag;

    public Rect getMargins() {
        return margins;
    }

    public void setMargins(Rect margins) {
        // Null becomes an empty Rect with all margins 0, so this setter never stores null.
        this.margins = margins != null ? margins : new Rect();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        // May be null; the close result then carries no screen name.
        this.tag = tag;
    }
}
