package kr.co.callalin.mdev.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.io.InputStream;

public class NXGraphicUtil {

    public static int dipToPix(Context context, double dip) {
        // Adding 0.5 before the cast rounds positive values to nearest: 3 dip at density 1.5 is
        // 4.5, which becomes 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * The image at a path of the app's assets, or null when there is none.
     */
    public static Drawable getImageByFile(Activity activity, String assetPath) {
        try (InputStream inputStream = activity.getAssets().open(assetPath)) {
            return Drawable.createFromResourceStream(activity.getResources(), null, inputStream, assetPath);
        } catch (IOException e) {
            // Reached when the asset is missing or cannot be opened.
            ToyLog.d("no image in assets : " + assetPath);
            return null;
        }
    }
}
