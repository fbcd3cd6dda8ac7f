/*
 * Shows one community banner as an image and reports taps on the view to a listener. setBanner
 * stores the banner and shows its horizontal image URL in landscape and its vertical one in any
 * other orientation. A missing URL clears the image. Images load through the Universal Image
 * Loader singleton, which is set up here with disk caching the first time it is found
 * uninitialised.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerItem extends NXPConstraintLayout {

    public interface OnClickBannerListener {
        void onClickBanner(NXToyCommunityBanner banner);
    }

    private OnClickBannerListener onClickBannerListener;
    private ImageView bannerImageView;
    private NXToyCommunityBanner banner;

    public NXPCommunityBannerItem(Context context) {
        super(context);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // Clicks go through NXClickListener, and onSwallowClick is what forwards them to the
        // banner listener.
        bannerImageView = findViewById(R.id.banner_image_view);

        setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                notifyOnClickBanner();
            }
        });
    }

    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.onClickBannerListener = onClickBannerListener;
    }

    private void notifyOnClickBanner() {
        if (onClickBannerListener != null) {
            // Passes the stored banner, which is null until setBanner has been called.
            onClickBannerListener.onClickBanner(banner);
        }
    }

    public void setBanner(NXToyCommunityBanner banner, int orientation) {
        this.banner = banner;

        displayBanner(orientation);
    }

    public NXToyCommunityBanner getBanner() {
        return banner;
    }

    private void displayBanner(int orientation) {
        // Without the image view or a banner there is nothing to show, so the call does nothing.
        if (bannerImageView == null || banner == null) {
            return;
        }

        String imageUrl;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageUrl = banner.horizontalImageUrl;
        } else {
            imageUrl = banner.verticalImageUrl;
        }

        // Clearing the drawable keeps a reused item from showing the previous banner's image.
        if (NXStringUtil.isNull(imageUrl)) {
            bannerImageView.setImageDrawable(null);
            return;
        }

        ensureInitImageLoader();
        ImageLoader.getInstance().displayImage(imageUrl, bannerImageView);
    }

    private void ensureInitImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();

        // Calls init only when the shared loader has not been configured yet, so a configuration
        // made elsewhere is kept.
        if (!loader.isInited()) {
            DisplayImageOptions options =
                    new DisplayImageOptions.Builder()
                            .cacheOnDisc(true)
                            .build();

            ImageLoaderConfiguration config =
                    new ImageLoaderConfiguration.Builder(getContext())
                            .defaultDisplayImageOptions(options)
                            .build();

            loader.init(config);
        }
    }
}
