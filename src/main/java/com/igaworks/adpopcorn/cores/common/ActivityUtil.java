package com.igaworks.adpopcorn.cores.common;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen scales of the offerwall's views, which are laid out for a 720 x 1280 portrait screen:
 * the width scale follows the short side, the height scale the long side.
 */
public class ActivityUtil {

	private static double widthScale;
	private static double heightScale;
	private static double density;

	public static void initScreenScale(Activity activity) {
		setScales(activity.getResources().getDisplayMetrics());
	}

	private static void setScales(DisplayMetrics metrics) {
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		// Example: 1080 x 1920 gives 1.5 for both scales, and so does 1920 x 1080, since the sides
		// are taken by length and not by orientation.
		widthScale = shortSide / 720.0;
		heightScale = longSide / 1280.0;
		density = metrics.density;
	}

	// Before an Activity set them, the scales follow the system's display.
	private static void ensureScales() {
		// 0 means not set yet; an Activity's initScreenScale later replaces the system values.
		if (widthScale == 0)
			setScales(Resources.getSystem().getDisplayMetrics());
	}

	public static double getWidthScale() {
		ensureScales();
		return widthScale;
	}

	public static double getHeightScale() {
		ensureScales();
		return heightScale;
	}

	public static double getDensity() {
		ensureScales();
		return density;
	}

	/** Text sizes follow the width scale, so that rows keep their proportions. */
	public static double getTextScale() {
		ensureScales();
		return widthScale;
	}
}
