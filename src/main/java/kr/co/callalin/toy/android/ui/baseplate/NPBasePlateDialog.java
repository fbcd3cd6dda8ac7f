package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;
import com.google.gson.Gson;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBaseplateView;

/**
 * The plate (settings screen): a grid of the items the game server gave; a tapped item goes to the
 * plate manager.
 */
public class NPBasePlateDialog extends NPDialogBase {
    public static final String TAG = "NPBasePlateDialog";
    /**
     * The plate arrives as JSON under this key and is parsed in createView.
     */
    public static final String KEY_BASE_PLATE = "basePlate";

    public static NPBasePlateDialog newInstance(Activity activity, String basePlateJson) {
        NPBasePlateDialog dialog = new NPBasePlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_BASE_PLATE, basePlateJson);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPBaseplateView baseplateView = (NXPBaseplateView) View.inflate(applicationContext, R.layout.nxp_baseplate_view, null);
        baseplateView.setTitle(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_plate_title));
        // Gson gives null for a null or empty string. The grid is then left without items.
        NXToyBasePlate basePlate = new Gson().fromJson(getArguments().getString(KEY_BASE_PLATE), NXToyBasePlate.class);
        if (basePlate != null) {
            baseplateView.setBaseplateInfo(basePlate);
        }
        baseplateView.setItemClickListener(new NXPBaseplateView.BaseplateItemClickListener() {
            @Override
            public void onItemClick(NXToyPlateInfo info) {
                // A tap passes the item and activity to the plate manager, and the dialog stays
                // open.
                NXToyPlateManager.getInstance(applicationContext).performAction(getActivity(), info);
            }
        });
        baseplateView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // The close button goes through onBackPressed, so closePlate runs on both paths.
                onBackPressed();
            }
        });
        return baseplateView;
    }

    @Override
    public void onBackPressed() {
        // The plate manager is told before the dialog goes. Only back and the close button reach
        // this, not other kinds of dismissal.
        NXToyPlateManager.getInstance(applicationContext).closePlate();
        super.onBackPressed();
    }
}
