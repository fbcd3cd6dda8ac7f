package kr.co.callalin.mdev.android.web.jsinterface;

/**
 * An object that a web view offers to page scripts, under its name.
 */
public interface NXPWebJavascriptInterface {
    String getName();
}
