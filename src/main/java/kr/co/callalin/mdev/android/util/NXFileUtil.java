package kr.co.callalin.mdev.android.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers for the web views' uploads.
 */
public class NXFileUtil {

    /**
     * The file behind a file:// URI, or behind a content:// URI of the media store; null when the
     * URI names no file.
     */
    public static File uriToFile(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The cursor closes on every path. A null or empty cursor gives null.
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // A provider without the DATA column makes this throw IllegalArgumentException instead
            // of returning null.
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            return path != null ? new File(path) : null;
        }
    }
}
