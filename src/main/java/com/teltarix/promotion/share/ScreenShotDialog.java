package com.teltarix.promotion.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.PixelCopy;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teltarix.Logger;
import com.teltarix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a screenshot of the game and shares it. The screenshot is taken when the dialog is made,
 * before it covers the game: the whole window, or with crop only the game's content; with the
 * watermark the game's name is written on it. An engine draws into a surface that the views do
 * not hold (isUnity), so then the window's pixels are copied.
 * <p>
 * Result codes: 200 shared, 9001 closed, 8001 no screenshot could be made or saved, 100000 crop or
 * watermark changed (the host shows the dialog again with the new settings).
 */
public class ScreenShotDialog extends Dialog {

    private static final String TAG = "ScreenShotDialog";

    /**
     * The host reads these through getResultCode after the dialog is dismissed.
     */
    static final int RESULT_SHARED = 200;
    static final int RESULT_FAILED = 8001;
    static final int RESULT_CLOSED = 9001;
    static final int RESULT_REOPEN = 100000;

    private final Activity activity;
    private boolean crop;
    private boolean activeWatermark;
    /**
     * Stays the result when the dialog ends any way other than its buttons, such as the back key.
     */
    private int resultCode = RESULT_CLOSED;
    private Bitmap screenshot;
    private ImageView imageView;

    public ScreenShotDialog(Activity activity, boolean isUnity, boolean crop, boolean watermark) {
        super(activity);
        this.activity = activity;
        this.crop = crop;
        this.activeWatermark = watermark;
        // Captured in the constructor, before the dialog is shown, so the image has the game and
        // not the dialog.
        View source = crop ? activity.findViewById(android.R.id.content) : activity.getWindow().getDecorView();
        // A view that is not laid out yet (zero size) cannot be captured, so the dialog fails with
        // 8001.
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0) {
            final Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // PixelCopy needs API 26 (O). Below that, and when isUnity is false, the view draws
            // itself into the bitmap.
            if (isUnity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int[] location = new int[2];
                source.getLocationInWindow(location);
                // The view's rectangle in window coordinates. For example, content at (0, 63)
                // sized 1080x1857 gives (0, 63, 1080, 1920).
                Rect area = new Rect(location[0], location[1], location[0] + source.getWidth(), location[1] + source.getHeight());
                PixelCopy.request(activity.getWindow(), area, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        // Asynchronous: this arrives on the main thread, possibly after onCreate,
                        // which is why setScreenshot also updates the image view.
                        setScreenshot(copyResult == PixelCopy.SUCCESS ? bitmap : null);
                    }
                }, new Handler(Looper.getMainLooper()));
            } else {
                source.draw(new Canvas(bitmap));
                setScreenshot(bitmap);
            }
        } else {
            // With no screenshot the dialog can only end as failed; onResume dismisses it.
            resultCode = RESULT_FAILED;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kakao_game_sdk_screenshot);
        imageView = findViewById(R.id.kakao_game_screenshot_image);
        // May still be null while the pixel copy runs; setScreenshot fills it in later.
        imageView.setImageBitmap(screenshot);

        Button cropButton = findViewById(R.id.kakao_game_screenshot_crop);
        // The label names the mode a tap switches to.
        cropButton.setText(crop ? R.string.kakao_game_sdk_screenshot_full : R.string.kakao_game_sdk_screenshot_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host reads the flipped setting through isCrop and makes a new dialog. This
                // dialog's screenshot is not taken again.
                crop = !crop;
                close(RESULT_REOPEN);
            }
        });
        Button watermarkButton = findViewById(R.id.kakao_game_screenshot_watermark);
        watermarkButton.setText(activeWatermark ? R.string.kakao_game_sdk_screenshot_watermark_off : R.string.kakao_game_sdk_screenshot_watermark_on);
        watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeWatermark = !activeWatermark;
                close(RESULT_REOPEN);
            }
        });
        findViewById(R.id.kakao_game_screenshot_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screenshot that could not be saved or shared ends as 8001.
                close(share() ? RESULT_SHARED : RESULT_FAILED);
            }
        });
        findViewById(R.id.kakao_game_screenshot_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_CLOSED);
            }
        });
    }

    private void setScreenshot(Bitmap bitmap) {
        // A failed copy closes the dialog if it is showing; if it is not, only the code is set.
        if (bitmap == null) {
            resultCode = RESULT_FAILED;
            if (isShowing()) {
                dismiss();
            }
            return;
        }
        // The watermark is drawn into the captured bitmap itself, so the shared file carries it.
        if (activeWatermark) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Text is a twentieth of the height, right-aligned near the lower right. For 1080x1920
            // that is 96 px text ending at (1047.6, 1824).
            paint.setTextSize(bitmap.getHeight() / 20f);
            paint.setTextAlign(Paint.Align.RIGHT);
            new Canvas(bitmap).drawText(String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())),
                    bitmap.getWidth() * 0.97f, bitmap.getHeight() * 0.95f, paint);
        }
        screenshot = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Saves the screenshot to the app's cache and lets the player choose where to send it. */
    private boolean share() {
        if (screenshot == null) {
            return false;
        }
        // One fixed file, so each share overwrites the previous screenshot.
        File file = new File(new File(activity.getCacheDir(), "screenshots"), "screenshot.png");
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must match a FileProvider declared as "<package>.screenshots" that
            // covers cache/screenshots. Otherwise getUriForFile throws and the share fails with
            // 8001.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".screenshots", file);
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.kakao_game_sdk_screenshot_share)));
            // True once the chooser starts, not once the player has actually sent the image.
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e.toString(), e);
            return false;
        }
    }

    private void close(int code) {
        // Set before dismiss, so a dismiss listener already sees the new code.
        resultCode = code;
        dismiss();
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isActiveWatermark() {
        return activeWatermark;
    }

    /** The game comes back: a screenshot that could not be made ends the dialog. */
    public void onResume() {
        // Closes only a failed dialog that is still showing. A pending pixel copy (no screenshot
        // yet, code still 9001) is left alone.
        if (screenshot == null && resultCode == RESULT_FAILED && isShowing()) {
            dismiss();
        }
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /** The screen turned: the preview is laid out again for it. */
    public void onConfigurationChanged() {
        // The image view is laid out again for the new screen size.
        if (imageView != null) {
            imageView.requestLayout();
        }
    }
}
