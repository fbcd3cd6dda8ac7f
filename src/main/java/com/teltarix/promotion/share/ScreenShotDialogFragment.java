/*
 * Hosts a ScreenShotDialog in a platform DialogFragment and turns how that dialog was dismissed
 * into a KGResult, which goes to the caller's callback on the UI thread. The factories fill in the
 * activity, the flags and the callback. onCreateDialog builds the dialog from those flags and
 * registers it with CoreManager; if the fragment is recreated, the flags come from saved state. On
 * dismiss, result code 100000 adds a new instance with the dialog's current crop and watermark
 * settings and hands on the same callback; any other code is reported as a result. Lifecycle and
 * orientation changes are forwarded to the dialog.
 */
package com.teltarix.promotion.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;

public class ScreenShotDialogFragment extends DialogFragment {

    private static final String TAG = "ScreenShotDialogFragment";

    private ScreenShotDialog dialog;
    private KGResultCallback<Void> callback;
    private Activity activity;
    /**
     * Last orientation seen by onConfigurationChanged; -1 means none has been seen yet, so the
     * next change always reaches the dialog.
     */
    private int preOrientation = -1;
    private boolean isUnity = false;
    private boolean isCrop = false;
    private boolean isActiveWatermark = false;

    /**
     * Leaves activity and callback null: onCreateDialog falls back to getActivity, and onDismiss
     * reports nothing.
     */
    public static ScreenShotDialogFragment newInstance() {
        ScreenShotDialogFragment fragment = new ScreenShotDialogFragment();
        return fragment;
    }

    /**
     * Activity, flags and callback live only in fields, not arguments. A fragment recreated by the
     * system gets its flags back from saved state and its host activity, but not the callback.
     */
    public static ScreenShotDialogFragment newInstance(final Activity activity, boolean isUnity, final KGResultCallback<Void> callback) {
        ScreenShotDialogFragment fragment = new ScreenShotDialogFragment();

        fragment.activity = activity;
        fragment.isUnity = isUnity;
        fragment.callback = callback;

        return fragment;
    }

    /**
     * Same as the three-argument factory, plus the crop and watermark flags passed to
     * ScreenShotDialog.
     */
    public static ScreenShotDialogFragment newInstance(final Activity activity, boolean isUnity, boolean crop, boolean watermark, final KGResultCallback<Void> callback) {
        ScreenShotDialogFragment fragment = new ScreenShotDialogFragment();

        fragment.activity = activity;
        fragment.isUnity = isUnity;
        fragment.callback = callback;
        fragment.isCrop = crop;
        fragment.isActiveWatermark = watermark;

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the three flags are saved; activity and callback are not.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUnity", isUnity);
        outState.putBoolean("isCrop", isCrop);
        outState.putBoolean("isActiveWatermark", isActiveWatermark);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset on every creation so the first configuration change for this dialog is always
        // forwarded.
        preOrientation = -1;
        if (activity == null) {
            activity = getActivity();
        }
        // Saved values win; the current fields act only as defaults for missing keys.
        if (savedInstanceState != null) {
            isUnity = savedInstanceState.getBoolean("isUnity", isUnity);
            isCrop = savedInstanceState.getBoolean("isCrop", isCrop);
            isActiveWatermark = savedInstanceState.getBoolean("isActiveWatermark", isActiveWatermark);
        }
        dialog = new ScreenShotDialog(activity, isUnity, isCrop, isActiveWatermark);
        CoreManager.getInstance().setCaptureDialog(dialog);

        return dialog;
    }

    private void reopenDialog(boolean isCrop, boolean isActiveWatermark) {

        // The add runs on the UI thread, and commitAllowingStateLoss lets it go through even after
        // the activity has saved its state. The new fragment gets this fragment's isUnity and
        // callback, so the caller hears once, when the chain ends on a code other than 100000; if
        // the add throws, the callback gets 4001 with the exception text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    ScreenShotDialogFragment fragment = ScreenShotDialogFragment.newInstance(activity, isUnity, isCrop, isActiveWatermark, callback);
                    fragmentManager.beginTransaction().add(fragment, "screenshot_dialog_fragment").commitAllowingStateLoss();
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    KGResultUtil.callbackOnUiThread(KGResult.getResult(4001, e.toString()), callback);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null host means the fragment is detached: report 9001 and skip both the listener
        // forwarding and the code mapping.
        activity = getActivity();

        if (activity == null && callback != null) {
            KGResultUtil.callbackOnUiThread(KGResult.getResult(9001), callback);
            return;
        }

        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }

        if (callback != null) {
            int resultCode = this.dialog.getResultCode();

            // The capture dialog asked to be shown again with its current crop/watermark settings
            if (resultCode == 100000) {
                try {
                    // Blocks the thread running onDismiss for 300 ms before the new fragment is
                    // added.
                    Thread.sleep(300);
                } catch (Exception e) {}
                reopenDialog(this.dialog.isCrop(), this.dialog.isActiveWatermark());
            } else {
                // 200 gives success, 8001 and 1001 are passed through unchanged, and anything
                // else, such as 0, becomes 9001.
                KGResult result = resultCode == 200 ? KGResult.getSuccessResult() : (resultCode == 8001 || resultCode == 1001 ? KGResult.getResult(resultCode) : KGResult.getResult(9001));
                KGResultUtil.callbackOnUiThread(result, callback);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            // Window tweaks go here, before the dialog's content is set, because a window feature
            // cannot be requested after that.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // dialog is set in onCreateDialog, which the framework runs before onResume and onPause.
        dialog.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        dialog.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Example: preOrientation -1 with portrait forwards; portrait again is skipped; a switch
        // to landscape forwards.
        if (preOrientation < 0 || newConfig.orientation != preOrientation) {
            dialog.onConfigurationChanged();
        }
        preOrientation = newConfig.orientation;

        Logger.d(TAG, "onConfigurationChanged!! : " + newConfig.toString() + " orientation: " + preOrientation);
    }
}
