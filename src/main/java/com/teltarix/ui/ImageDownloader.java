package com.teltarix.ui;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads the platform's images from the network into views.
 */
public final class ImageDownloader {

    private ImageDownloader() {}

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is set up once, on first use, with default settings and the
        // application context, so it holds no activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(url, imageView, listener);
    }
}
