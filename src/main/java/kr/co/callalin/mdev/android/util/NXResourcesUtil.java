package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class NXResourcesUtil {

    /**
     * These throw Resources.NotFoundException for an ID that names no resource.
     */
    public static int getColorByResId(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateListByResId(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawableByResId(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
