package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads the campaigns' images into views, cached in memory and on disk (Universal Image Loader).
 */
public class ImageLoader2 {

	/**
	 * Synchronized so two first callers do not both initialize the shared loader.
	 */
	public static synchronized void initialize(Context context) {
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	/** Loads the image at width x height (0 for the view's own size), fading it in if asked. */
	public static void loadImage(String url, ImageView view, int width, int height, boolean fadeIn) {
		// Loading can come before initialize; the view's context then serves.
		if (!ImageLoader.getInstance().isInited())
			initialize(view.getContext());
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(fadeIn ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer()).build();
		// If either side is 0 or less, null is passed and the loader sizes the image to the view.
		ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options, size, null, null);
	}
}
