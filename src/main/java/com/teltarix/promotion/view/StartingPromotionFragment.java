/*
 * Shows one starting promotion as a dialog: it downloads a portrait or landscape image to match
 * the screen and makes the image clickable once it has loaded. newInstance supplies the promotion,
 * and onCreateDialog inflates the layout. onCreateView restores the promotion from saved JSON if
 * needed, sets up the window, then starts the download, and onResume sizes the window to the
 * screen. A click on the image runs handleClick, which may apply the promotion in the background
 * and then reports a link or a dismissal to the listener. The view fields are rebound whenever the
 * layout is re-inflated, so later downloads and clicks target the newest layout.
 */
package com.teltarix.promotion.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltarix.KGResult;
import com.teltarix.Logger;
import com.teltarix.R;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.promotion.StartingPromotionManager;
import com.teltarix.ui.CustomProgressDialog;
import com.teltarix.ui.DialogManager;
import com.teltarix.ui.ImageDownloader;
import com.teltarix.util.DisplayUtil;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class StartingPromotionFragment extends DialogFragment {
    private static final String TAG = "StartingPromotionFragment";

    /**
     * onDismiss fires on close, back key, or a successful image click without a link;
     * onCheckClicked fires from the check view; onImageLinkClicked receives the link after a
     * successful image click.
     */
    public interface StartingPromotionDialogListener {
        void onDismiss();

        void onCheckClicked();

        void onImageLinkClicked(String url);
    }

    /**
     * Set by newInstance, or rebuilt in onCreateView from the "promotionData" string written by
     * onSaveInstanceState; if neither is available the dialog dismisses itself.
     */
    private KGPromotionData promotion;

    private ImageView promotionImageView;

    private View closeView;

    private View checkView;

    private ImageView checkImageView;

    private StartingPromotionDialogListener callbackListener;

    /**
     * Rotation animation run on progressView while the image loads; both are reloaded on every
     * getLayoutView call.
     */
    private Animation anim_2;
    private ImageView progressView;

    /**
     * Holds the last link handed to onImageLinkClicked.
     */
    private String clickLink = null;

    /**
     * -1 means no orientation recorded yet; onConfigurationChanged rebuilds the layout when this
     * is negative or differs from the new orientation.
     */
    private int preOrientation = -1;

    /**
     * Recomputed on every click and read by the async task on both the UI and background threads.
     */
    private boolean applyClick = false;

    /**
     * The promotion is stored in a field, not in arguments, so a recreated fragment depends on the
     * saved instance state to get it back.
     */
    public static StartingPromotionFragment newInstance(KGPromotionData promotion) {
        StartingPromotionFragment fragment = new StartingPromotionFragment();
        fragment.promotion = promotion;
        return fragment;
    }

    public void setCallbackListener(StartingPromotionDialogListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Inflates a fresh layout and rebinds every view field plus the close and check listeners; the
     * image click listener is attached only after a successful download.
     */
    private View getLayoutView() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.zinny_sdk_promotion_start_popup, null);
        promotionImageView = (ImageView) layout.findViewById(R.id.zinny_sdk_promotion_start_popup_image);

        closeView = layout.findViewById(R.id.zinny_sdk_promotion_start_popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.onDismiss();
                dismiss();
            }
        });

        checkView = layout.findViewById(R.id.zinny_sdk_promotion_start_popup_check);
        checkImageView = (ImageView) layout.findViewById(R.id.zinny_sdk_promotion_start_popup_check_image);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImageView.setImageResource(R.drawable.popup_promotion_btn_checked);
                callbackListener.onCheckClicked();
                dismiss();
            }
        });

        progressView = (ImageView) layout.findViewById(R.id.zinny_sdk_promotion_start_popup_progress);
        anim_2 = AnimationUtils.loadAnimation(getActivity(), R.anim.zinny_sdk_rotate);

        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getLayoutView();
        // Reset so the first configuration change after creation always rebuilds the layout.
        preOrientation = -1;
        AlertDialog.Builder builder;
        // Below API 23 the activity context is wrapped in the AppCompat dialog theme; from 23 the
        // activity's own theme is used.
        if (Build.VERSION.SDK_INT < 23) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog));

        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setView(layout);
        return builder.create();
    }

    private void handleClick() {
        if (promotion == null) {
            return;
        }
        // Only the CLICK apply type contacts apply(); other types skip it and succeed at once, so
        // the link or dismiss path still runs.
        applyClick = promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.CLICK;
        Logger.d(TAG, "handleClick: " + applyClick);
        final CustomProgressDialog progress = new CustomProgressDialog(getActivity());

        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
                if (applyClick) {
                    progress.show();
                }
            }

            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                if (applyClick) {
                    // Runs off the UI thread; its result decides between the link/dismiss path and
                    // the error dialog.
                    return promotion.apply();
                } else {
                    return KGResult.getSuccessResult();
                }
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (applyClick) {
                    progress.dismiss();
                }

                if (result.isSuccess()) {
                    // A non-empty link goes to onImageLinkClicked, otherwise onDismiss is called;
                    // in both cases the dialog is then dismissed.
                    if (!TextUtils.isEmpty(promotion.getLinkUrl())) {
                        clickLink = promotion.getLinkUrl();
                        callbackListener.onImageLinkClicked(clickLink);
                    } else {
                        callbackListener.onDismiss();

                    }

                    dismiss();
                } else {
                    // On failure the promotion dialog stays open and an error message chosen from
                    // the result code is shown, so the user can tap the image again.
                    String message = StartingPromotionManager.getErrorMessage(getActivity(), result.getCode());
                    DialogManager.showErrorDialog(getActivity(), message, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Sizes the dialog window from the screen size, margins and reference image dimensions, always
     * multiplying before dividing to keep integer precision.
     */
    private void calculateViewSize() {

        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();

        int tw;
        int th;

        int screenWidth = DisplayUtil.getDisplayWidth(getActivity());
        int screenHeight = DisplayUtil.getDisplayHeight(getActivity());
        int sideMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_side_margin);
        int barHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.sdk_starting_promotion_bottom_bar_height);
        if (DisplayUtil.isScreenPortrait(getActivity())) {
            // Example: width 1080 and margin 40 give tw 1000; a 600x800 reference image gives
            // height 800*1000/600 = 1333, plus a 100 bar gives 1433, capped at screen height minus
            // 80.
            tw = screenWidth - (sideMargin * 2);
            // Scale the portrait image height to the available width, then add the bottom bar.
            int tempWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_width);
            int tempHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_height) * tw / tempWidth;
            th = tempHeight + barHeight;
            params.width = tw;
            params.height = Math.min(th, screenHeight - (sideMargin * 2));
        } else {
            // Example: height 1080 and margin 40 give th 1000; minus a 100 bar leaves 900, and an
            // 800x450 reference gives width 900*800/450 = 1600, capped at screen width minus 80.
            th = screenHeight - (sideMargin * 2);
            // Scale the landscape image width to the height left over after the bottom bar.
            int tempWidth = (th - barHeight) * getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_width) / getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_height);
            params.width = Math.min(tempWidth, screenWidth - (sideMargin * 2));
            params.height = th;
        }

        // The cast holds because Window.getAttributes returns WindowManager.LayoutParams.
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

    }

    @Override
    public void onResume() {
        // Sized before super.onResume; skipped when no dialog exists.
        if (getDialog() != null) {
            calculateViewSize();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // FLAG_DIM_BEHIND with 0.88 darkens the activity behind the dialog heavily.
            wlp.dimAmount = 0.88f;
            wlp.flags = wlp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
    }

    /**
     * Acts only when a dialog exists, and notifies the listener only when one is set.
     */
    private void dismissDialog() {
        if (getDialog() != null) {
            if (callbackListener != null) {
                callbackListener.onDismiss();
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoration cases: saved JSON present and parsed yields the promotion; missing JSON, no
        // saved state, or a parse exception dismisses the dialog.
        if (promotion == null) {
            if (savedInstanceState != null) {
                String json = savedInstanceState.getString("promotionData", null);

                if (json != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) JSONValue.parse(json);
                        promotion = new KGPromotionData(jsonObject);
                    } catch (Exception e) {
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        }

        if (promotion == null) {
            // With no promotion, the window setup and download are skipped.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        if (getDialog() != null) {
            // No title bar and a transparent background, so only the inflated layout is visible;
            // outside touches do not close it.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // SHOW promotions are applied as soon as the dialog appears, with no callback;
                    // CLICK promotions wait for handleClick.
                    if (promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.SHOW) {
                        promotion.apply(null);
                    }
                }
            });

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Matching only ACTION_UP handles one back press once; returning true consumes
                    // it so the default cancel does not also run, while other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        callbackListener.onDismiss();
                        dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        downloadImage();

        // The dialog's content comes from the AlertDialog built in onCreateDialog, so the default
        // view is returned here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Example: the first change (preOrientation -1) always rebuilds; portrait to landscape
        // rebuilds; a change with the same orientation does nothing. The new layout is inflated
        // before downloadImage so the image lands in the new view.
        if (preOrientation < 0 || newConfig.orientation != preOrientation) {
            View layout = getLayoutView();
            calculateViewSize();
            downloadImage();
            getDialog().setContentView(layout);
        }
        preOrientation = newConfig.orientation;

        Logger.d(TAG, "onConfigurationChanged!! : " + newConfig.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialized under the key onCreateView reads back.
        outState.putString("promotionData", promotion.toJSONString());
    }

    /**
     * Chooses the URL by current orientation and loads it into whichever image view is currently
     * bound.
     */
    private void downloadImage() {
        String imageUrl = (DisplayUtil.isScreenPortrait(getActivity())) ? promotion.getPortraitImageUrl() : promotion.getLandscapeImageUrl();

        ImageDownloader.displayImage(imageUrl, promotionImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.d(TAG, "onLoadingStarted: " + imageUri);
                // On failure or cancellation the spinner keeps running and no click listener is
                // attached, so the image stays unclickable.
                progressView.startAnimation(anim_2);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.e(TAG, "onLoadingFailed: " + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Logger.d(TAG, "onLoadingComplete");
                progressView.setVisibility(View.GONE);
                progressView.clearAnimation();

                // Clicks are enabled only after a successful load, so handleClick never runs
                // against a blank image.
                promotionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.d(TAG, "onLoadingCancelled");
            }
        });
    }
}
