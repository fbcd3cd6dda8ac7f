package kr.co.callalin.mdev.android.web;

/**
 * Called when a web page opens an address of a registered scheme.
 */
public interface NXPWebSchemeActionListener {
    /**
     * url is the whole address, which starts with scheme.
     */
    void actionPerformed(String scheme, String url);
}
