package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of the SDK's dialog screens: the dialog takes the theme that the screen's newInstance puts
 * in the "android:theme" argument, and the back key goes to onBackPressed().
 */
public abstract class NXPDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments or no key, the theme is 0 and the Dialog uses its default theme.
        int theme = arguments != null ? arguments.getInt("android:theme", 0) : 0;
        return new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                // Overriding the fragment's onBackPressed changes what the back key does, for
                // example to keep the screen open.
                NXPDialogFragment.this.onBackPressed();
            }
        };
    }

    /**
     * The back key; closes the screen unless a subclass does otherwise.
     */
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Adds the screen to the activity, also after the activity saved its state.
     */
    public void showDialog(Activity activity, String tag) {
        // Allowing state loss means a screen added after the save can vanish when the activity is
        // restored. Calling this twice adds the screen twice.
        activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public boolean isLandscape() {
        // getResources() needs the fragment attached to an activity.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
