/*
 * Shows a game-information dialog built from a JSON string. newInstance stores a theme and the
 * JSON in the fragment arguments. createView reads the JSON back and parses it with Gson into the
 * gameInfo field. It then fills the inflated view with a title, an age-rating icon and label,
 * content-descriptor icons, and service and company text. Finally it wires the close button to
 * dismiss the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

public class NPGameInfoDialog extends NPDialogBase {
    public static final String TAG = "NPGameInfoDialog";
    public static final String KEY_GAME_INFO = "gameInfo";

    private NXToyGameInfoResult.ResultSet gameInfo;

    /**
     * createView reads the JSON from the arguments set here, so a dialog built some other way has
     * no arguments to read. The theme from getToyDefaultTheme is stored under the "android:theme"
     * key.
     */
    public static NPGameInfoDialog newInstance(Activity originActivity, String json) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(originActivity));
        args.putString(KEY_GAME_INFO, json);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPGameInfoView gameInfoView = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);

        // When this check fails, gameInfo keeps its default null, and every later step takes its
        // fallback. Gson throws on malformed JSON instead of returning null.
        String json = getArguments().getString(KEY_GAME_INFO);
        if (NXStringUtil.isNotNull(json))
            gameInfo = new Gson().fromJson(json, NXToyGameInfoResult.ResultSet.class);

        // A missing title shows the fixed "Setting" text. The service title further down still
        // gets the raw title, which may be null.
        if (gameInfo != null && NXStringUtil.isNotNull(gameInfo.title)) {
            gameInfoView.setTitle(gameInfo.title);
        } else {
            gameInfoView.setTitle("Setting");
        }

        // Map the GRB age rating to its icon and label.
        int ageImg = 0;
        // Every branch below reassigns both values, so these initial values are never what reaches
        // the view.
        String ageRating = "전체이용가";
        // A missing or blank JSON argument leaves gameInfo unset, and the rating falls back to all ages.
        if (gameInfo == null || "0".equals(gameInfo.grbRating)) {
            ageImg      = R.drawable.icon_all_72;
            ageRating   = "전체이용가";
        } else if ("12".equals(gameInfo.grbRating)) {
            ageImg      = R.drawable.icon_12_72;
            ageRating   = "12세이용가";
        } else if ("15".equals(gameInfo.grbRating)) {
            ageImg      = R.drawable.icon_15_72;
            ageRating   = "15세이용가";
        } else if ("18".equals(gameInfo.grbRating)) {
            ageImg      = R.drawable.icon_18_72;
            ageRating   = "청소년이용불가";
        } else if ("99".equals(gameInfo.grbRating)) {
            ageImg      = R.drawable.icon_test_72;
            ageRating   = "평가판";
        } else {
            ageImg      = R.drawable.icon_all_72;
            ageRating   = "전체이용가";
        }
        // The rating icon is added before any descriptor icon from the loop below.
        gameInfoView.addGrbFieldRating(ageImg);

        // Content descriptor icons.
        if (gameInfo != null)
        for (String field : gameInfo.grbField) {
            if ("선정성".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_sexuality_72);
            } else if ("폭력성".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_violence_72);
            } else if ("약물".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_drug_72);
            } else if ("공포".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_horror_72);
            } else if ("범죄".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_crime_72);
            } else if ("언어의 부적절성".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_language_72);
            } else if ("사행성".equals(field)) {
                gameInfoView.addGrbFieldRating(R.drawable.icon_gambling_72);
            }
        }

        gameInfoView.setAgeRating(ageRating);

        // Without parsed info, all three text setters receive null.
        gameInfoView.setServiceTitleText(gameInfo != null ? gameInfo.title : null);
        gameInfoView.setCompanyNameText(gameInfo != null ? gameInfo.company : null);
        gameInfoView.setCompanyNoText(gameInfo != null ? gameInfo.companyNo : null);

        gameInfoView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                dismiss();
            }
        });

        return gameInfoView;
    }

    /**
     * Has the same effect as the close-button listener set in createView: it only dismisses the
     * dialog.
     */
    public void onCloseBtnClick(View v) {
        dismiss();
    }
}
