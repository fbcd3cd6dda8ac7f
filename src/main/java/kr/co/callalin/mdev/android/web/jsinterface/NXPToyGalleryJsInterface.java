/*
 * Exposes to page JavaScript a bridge object named toyGalleryJS (via getName) whose callGallery
 * opens the image chooser on the activity and hands the chosen path back with the caller's tag.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;

public class NXPToyGalleryJsInterface implements NXPWebJavascriptInterface {
    private static final String NAME = "toyGalleryJS";

    /**
     * Held weakly so this bridge doesn't keep the activity alive; callGallery does nothing once it
     * is collected or finishing.
     */
    private WeakReference<Activity> weakActivity;
    private String requestPermissionTitle;
    private NXPToyGalleryJsListener listener;

    public NXPToyGalleryJsInterface(@NonNull Activity activity, @Nullable String requestPermissionTitle, NXPToyGalleryJsListener listener) {
        weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    @JavascriptInterface
    public void callGallery() {
        callGallery(null);
    }

    @JavascriptInterface
    public void callGallery(final String tag) {
        Activity activity = weakActivity.get();
        if(activity == null || activity.isFinishing()) {
            return;
        }

        NXPFileChooser.show(activity, requestPermissionTitle, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String filePath) {
                if(listener != null) {
                    // The tag is passed back unchanged so the page can match the result to its
                    // call; filePath is null when the chooser is denied or canceled.
                    listener.onResult(filePath, tag);
                }
            }
        });
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    public interface NXPToyGalleryJsListener {
        void onResult(String filePath, String tag);
    }
}
