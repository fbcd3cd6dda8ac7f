package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's images from the app's assets (igaworks/adpopcorn/res/...), decoded once each;
 * null for a missing one.
 */
public class AssetBitmapLoader {

	/**
	 * Entries are never removed here, so decoded bitmaps stay for the life of the process.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Synchronized, so two threads never decode the same asset at once.
	 */
	public static synchronized Bitmap loadBitmap(Context context, String assetPath) {
		Bitmap bitmap = cache.get(assetPath);
		// A recycled bitmap is decoded again and replaces its entry.
		if (bitmap != null && !bitmap.isRecycled())
			return bitmap;
		try (InputStream in = context.getAssets().open(assetPath)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// Failures are not cached, so a missing asset is tried again on every call.
			return null;
		}
		if (bitmap != null)
			cache.put(assetPath, bitmap);
		return bitmap;
	}
}
