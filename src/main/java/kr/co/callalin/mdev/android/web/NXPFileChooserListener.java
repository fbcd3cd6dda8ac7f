package kr.co.callalin.mdev.android.web;

/**
 * The result of NXPFileChooser: the picked file's URI string, or null when nothing was picked.
 */
public interface NXPFileChooserListener {
    /**
     * NXWebChromeClient hands filePath to Uri.parse, so it must be a URI string, not a bare file
     * path.
     */
    void onReceiveResult(String filePath);
}
