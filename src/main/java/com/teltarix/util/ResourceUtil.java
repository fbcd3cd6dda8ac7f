package com.teltarix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Looks up the platform's resources, also by name.
 */
public final class ResourceUtil {

    private ResourceUtil() {}

    public static View getLayout(Activity activity, int layoutId) {
        // With no parent, the layout root's own layout parameters are not applied until the view
        // is added somewhere.
        return activity.getLayoutInflater().inflate(layoutId, null);
    }

    /** The string of that name in the app's resources, or the name itself when there is none. */
    public static String getString(Context context, String name) {
        // getIdentifier answers 0 for a missing name, so a name "foo" with no such string comes
        // back as "foo".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static String getString(Activity activity, int resId, Object[] formatArgs) {
        return activity.getString(resId, formatArgs);
    }
}
