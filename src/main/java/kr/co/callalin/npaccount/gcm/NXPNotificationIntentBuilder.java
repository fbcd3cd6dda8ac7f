package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The Intents a notification or its buttons start.
 */
public class NXPNotificationIntentBuilder {

    /** The app's launcher Activity, or null when the app has none. */
    public static Intent getLaunchingIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static Intent getVideoIntent(Context context, String url) {
        // Data and type are set together because setData and setType each clear the other.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
    }

    /** A deep link or a store page: whichever app handles the URL. */
    public static Intent getOpenAppIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getOpenWebIntent(Context context, String url) {
        // CATEGORY_BROWSABLE limits the handlers to apps that accept links opened from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }
}
