package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;

/**
 * Shows the player's backup code, to type on another device.
 */
public class NPDataBackupDialog extends NPDialogBase {
    public static final String TAG = "NPDataBackupDialog";
    /**
     * newInstance stores the code in the arguments under this key, and createView reads it back.
     */
    public static final String KEY_CODE = "code";

    public static NPDataBackupDialog newInstance(Activity activity, String code) {
        NPDataBackupDialog dialog = new NPDataBackupDialog();
        Bundle args = new Bundle();
        // The theme travels in the arguments under "android:theme", as in the other dialogs built
        // on NPDialogBase here.
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_CODE, code);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPDataBackupView backupView = (NXPDataBackupView) View.inflate(applicationContext, R.layout.nxp_data_backup_view, null);
        backupView.setTitleTextView(localeManager.getString(R.string.npres_data_backup_title));
        backupView.setDescriptionCodeText(localeManager.getString(R.string.npres_data_backup_description));
        backupView.setMgTokenText(getArguments().getString(KEY_CODE));
        backupView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Closing only dismisses the dialog. Nothing is reported to a caller.
                dismiss();
            }
        });
        return backupView;
    }
}
