/*
 * A dialog shown on exit, built from one banner that is passed as JSON in its arguments.
 * createView parses the JSON, falling back to an empty banner, and shows the banner's image or a
 * default image. It adds an action button when the banner has button text and a landType other
 * than none, and it always adds an exit button. Taps and the back press all go to the banner
 * manager's clickClosingBanner with a code: 0 for the image, 1 for the action button, 2 for exit
 * and 3 for back.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase {
    public static final String TAG = "NXPClosingBannerDialog";
    public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
    private static final int WORK_ON_BTN_TYPE_NONE = 2;
    private NXToyBanner endingBanner;
    /**
     * Set when the image finishes loading; stays null if loading fails or no image URL exists.
     */
    private Bitmap closingBannerBitmap;

    public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerData) {
        NXPClosingBannerDialog dialog = new NXPClosingBannerDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        // The banner travels as a JSON string in the arguments and is parsed again in createView.
        args.putString(KEY_ENDING_BANNER_DATA, endingBannerData);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPClosingBannerView closingBannerView = (NXPClosingBannerView) View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);
        String endingBannerData = getArguments().getString(KEY_ENDING_BANNER_DATA);
        // Must run before endingBanner is read below, because it ensures the banner is non-null.
        setEnddingBannerData(endingBannerData);

        closingBannerView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The image is clickable only when an image URL exists; otherwise the default image is
        // shown and no image click handler is set here.
        if (NXStringUtil.isNotNull(endingBanner.imgURL)) {
            SimpleImageLoadingListener listener = createImageLoaderBridge(closingBannerView);
            loadImage(endingBanner.imgURL, listener);
            closingBannerView.setOnClosingBannerClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(0);
                }
            });
        } else {
            closingBannerView.setDefaultClosingBannerImage();
        }

        if (NXStringUtil.isNotNull(endingBanner.buttonText) && endingBanner.landType != WORK_ON_BTN_TYPE_NONE) {
            closingBannerView.setCustomButton(endingBanner.buttonText, new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(1);
                }
            });
        }

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        closingBannerView.setExitButton(localeManager.getString(R.string.quit_game), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                handleClosingBannerEvent(2);
            }
        });

        return closingBannerView;
    }

    /**
     * A global ImageLoader that is already initialised is destroyed and set up again with disk
     * caching for this activity before the load starts.
     */
    private void loadImage(@NonNull String targetUri, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
        imageLoader.init(new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).build());
        // The loader only fetches the bitmap; the result reaches the view through the listener.
        ImageLoader.getInstance().loadImage(targetUri, options, listener);
    }

    /**
     * Does nothing once the dialog has no activity; otherwise reports the button code to the
     * banner manager.
     */
    private void handleClosingBannerEvent(int buttonType){
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        NXBannerManager.getInstance(activity).clickClosingBanner(activity, this, endingBanner, buttonType);
     }

    /**
     * Wraps the given listener, here the closing banner view, so the bitmap is stored before the
     * view is told about it; failures are only passed through.
     */
    private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener listener) {
        return new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                closingBannerBitmap = loadedImage;
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        handleClosingBannerEvent(3);
        super.onBackPressed();
    }

    /**
     * Empty data leaves endingBanner unchanged, and a null result is replaced by an empty
     * NXToyBanner, so createView can read its fields without null checks.
     */
    private void setEnddingBannerData(String data) {
        ToyLog.d("Set Endding Banner Data. endingBannerJson:" + data);
        if (NXStringUtil.isNotNull(data)) {
            Gson gson = new Gson();
            endingBanner = gson.fromJson(data, NXToyBanner.class);
        }

        if (endingBanner == null) {
            endingBanner = new NXToyBanner();
        }
    }


}
