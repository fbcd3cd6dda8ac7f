package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Takes the backup code of another device and moves its game data here; a code the server does not
 * know stays on the screen with the server's message.
 */
public class NPDataRestoreDialog extends NPDialogBase {
    public static final String TAG = "NPDataRestoreDialog";

    /**
     * This is kept as a field because the restore callback writes the server's error into it.
     */
    private NXPDataRestoreView restoreView;

    public static NPDataRestoreDialog newInstance(Activity activity) {
        NPDataRestoreDialog dialog = new NPDataRestoreDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // Unlike the other dialogs here, this view is inflated with the activity, not the
        // application context.
        restoreView = (NXPDataRestoreView) View.inflate(getActivity(), R.layout.nxp_data_restore_view, null);
        restoreView.setTitle(localeManager.getString(R.string.npres_data_restore_title));
        restoreView.setDescriptionText(localeManager.getString(R.string.npres_data_restore_description));
        restoreView.setRestoreButtonText(localeManager.getString(R.string.npres_data_restore_button));
        restoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
            @Override
            public void onClickRestoreButton(View view, String migrationCode) {
                // The typed code is passed as it stands, with no check for empty input.
                NXToyPlateManager.getInstance(applicationContext).restore(migrationCode, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        // Only SUCCESS closes the dialog. Any other code keeps it open with the
                        // server's errorText, so the user can type the code again.
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            dismiss();
                        } else {
                            restoreView.displayErrorText(result.errorText);
                        }
                    }
                });
            }
        });
        restoreView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Closing gives up the restore without sending anything to the server.
                dismiss();
            }
        });
        return restoreView;
    }
}
