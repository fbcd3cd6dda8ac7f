/*
 * Shows a closing banner: an image filled in by an image-loading library through the
 * ImageLoadingListener callbacks, plus exit, custom and close buttons. Taps on the image and on
 * the three buttons all go through one click listener, which dispatches by view id to the listener
 * stored for that view. The image view's scale type is captured from the layout in initView, so it
 * can be restored after setDefaultClosingBannerImage switches to a centred fallback.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPClosingBannerView extends NXPRelativeLayout implements ImageLoadingListener {

    private ImageView backgroundImageView;
    /**
     * The scale type the layout gave the image view, read once in initView; onLoadingComplete puts
     * it back.
     */
    private ImageView.ScaleType bannerScaleType;
    private Button exitButton;
    private Button customButton;
    private Button closeButton;

    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener closingBannerClickListener;
    private View.OnClickListener exitButtonClickListener;
    private View.OnClickListener customButtonClickListener;

    /**
     * Each id maps to its own stored listener, and a tap whose listener was never set is dropped.
     */
    private NXClickListener onSwallowClickSListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewId = view.getId();

            if(viewId == R.id.closingBannerExitButton) {
                if(exitButtonClickListener != null) {
                    exitButtonClickListener.onClick(view);
                }
            } else if(viewId == R.id.closingBannerCustomButton) {
                if(customButtonClickListener != null) {
                    customButtonClickListener.onClick(view);
                }
            }else if(viewId == R.id.closingBannerImageView) {
                if(closingBannerClickListener != null) {
                    closingBannerClickListener.onClick(view);
                }
            } else if(viewId == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            }
        }
    };

    public NXPClosingBannerView(Context context) {
        super(context);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        backgroundImageView = (ImageView)findViewById(R.id.closingBannerImageView);
        if(backgroundImageView != null) {
            backgroundImageView.setOnClickListener(onSwallowClickSListener);
            bannerScaleType = backgroundImageView.getScaleType();
        }

        exitButton = (Button)findViewById(R.id.closingBannerExitButton);
        if(exitButton != null) {
            exitButton.setOnClickListener(onSwallowClickSListener);
        }

        customButton = (Button)findViewById(R.id.closingBannerCustomButton);
        if(customButton != null) {
            customButton.setOnClickListener(onSwallowClickSListener);
        }
        closeButton = (Button)findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickSListener);
        }

    }

    /**
     * The listener is kept only if the exit button exists, so when the button is missing both the
     * text and the listener are ignored.
     */
    public void setExitButton(String str, OnClickListener onClickListener) {
        if(exitButton != null) {
            exitButton.setText(str);
            exitButtonClickListener = onClickListener;
        }
    }
    /**
     * Forces the button visible as well as setting its text and listener; nothing happens when the
     * button is missing.
     */
    public void setCustomButton(String str, OnClickListener onClickListener) {
        if(customButton != null) {
            customButton.setVisibility(View.VISIBLE);
            customButton.setText(str);
            customButtonClickListener = onClickListener;
        }

    }
    public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
        closeButtonClickListener = onClickListener;
    }
    public void setOnClosingBannerClickListener(OnClickListener onClickListener) {
        closingBannerClickListener = onClickListener;
    }

    /**
     * Fallback image drawn centred at its own size; the CENTER scale type stays in place until a
     * successful load restores bannerScaleType.
     */
    public void setDefaultClosingBannerImage() {
        if(backgroundImageView != null) {
            backgroundImageView.setImageResource(R.drawable.nexon_logo);
            backgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Only logs the failure; the image view keeps whatever it was showing, such as the default
     * image.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ToyLog.d("closingBanner image load failed. imageUri:"+imageUri+" , failReason:" + failReason);
    }

    /**
     * Restores the scale type captured in initView before showing the bitmap, undoing the CENTER
     * set by setDefaultClosingBannerImage.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(backgroundImageView != null) {
            backgroundImageView.setScaleType(bannerScaleType);
            backgroundImageView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
