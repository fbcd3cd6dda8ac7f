package com.teltarix.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Screen facts the platform's screens lay themselves out by.
 */
public final class DisplayUtil {

    private DisplayUtil() {}

    /**
     * True for every orientation but landscape, an undefined one included.
     */
    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDisplayWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    /**
     * The platform's dialogs are laid out for the default font size: a larger system font scale
     * is set back to 1 for the activity's resources.
     */
    public static void checkSystemFontSize(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // Only a larger scale is lowered: 1.3 becomes 1.0, while 0.85 stays as it is.
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            // This changes only this activity's resources; views laid out before the call keep the
            // sizes they got.
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

    /** The height of the display cutout at the top of the window in pixels, 0 without one. */
    public static int checkCutout(Activity activity) {
        // Cutouts have an API only from Android 9 (P); earlier versions count as having none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // Null until the decor view is attached to a window, which then also answers 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The size available to the app, which can be less than the physical screen when system
        // bars are left out.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
