package kr.co.callalin.toy.android.ui.etc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The funds-settlement age check from the game's Activity: birth year and month, the game
 * server's policy answer, then the item confirmation (adult) or a guardian's consent (minor).
 */
@RunWith(RobolectricTestRunner.class)
public class NPFundsSettlementDialogTest {

    private final List<NXToyResult> results = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        activity = game.get();
        SignIn.newUser();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * Builds, shows and returns the age-check dialog. Term 7 is the one the confirm screen later
     * lists as "購入規約 (7)".
     */
    private Dialog showAgeCheck() {
        NPFundsSettlementDialog dialog = NPFundsSettlementDialog.newInsatnce(activity, "500 Gems", "$4.99");
        NXToyTerm term = new NXToyTerm();
        term.termID = 7;
        dialog.setPolicyTerms(Collections.singletonList(term));
        // Every result is added in order, so a test reads its first answer at index 0 and its
        // second at index 1.
        dialog.setResultListener(results::add);
        dialog.showDialog(activity, NPFundsSettlementDialog.TAG);
        // Runs the fragment transaction; without it getDialog() is still null.
        shadowOf(getMainLooper()).idle();
        return dialog.getDialog();
    }

    /** Picks the birth year and month, confirms them, and says yes to the check. */
    private void enterBirthday(Dialog ageCheck, int year, int month) {
        ageCheck.findViewById(R.id.etBirthDay).performClick();
        shadowOf(getMainLooper()).idle();
        // The date picker opens as a fragment tagged "NXPDatePickerDialog".
        Dialog picker = dialog("NXPDatePickerDialog");
        ((NumberPicker) picker.findViewById(R.id.number_pciker_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.number_pciker_month)).setValue(month);
        picker.findViewById(R.id.number_picker_ok_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // The field shows year, then month, e.g. 1990 and 7 give "1990年 7月".
        assertEquals(year + "年 " + month + "月", text(ageCheck, R.id.etBirthDay));
        assertTrue(ageCheck.findViewById(R.id.btnConfirm).isEnabled());

        ageCheck.findViewById(R.id.btnConfirm).performClick();
        // The newest dialog is the yes/no alert; its positive button says yes. Nothing idles here,
        // so callers wait for the dialog that follows the policy answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void awaitDialog(String tag) {
        Await.until(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anAdultConfirmsTheItemUnderItsTerms() {
        Dialog ageCheck = showAgeCheck();
        assertEquals("年齢確認", text(ageCheck, R.id.title));

        enterBirthday(ageCheck, 1990, 7);
        // The game server's policy answer comes back later, so the next screen has to be awaited.
        awaitDialog(NPFundsSettlementItemConfirmDialog.TAG);
        Dialog confirm = dialog(NPFundsSettlementItemConfirmDialog.TAG);
        assertEquals("500 Gems", text(confirm, R.id.tvItemName));
        assertEquals("$4.99", text(confirm, R.id.tvItemPrice));
        LinearLayout terms = confirm.findViewById(R.id.tvTermsListLayout);
        assertEquals("購入規約 (7)", ((TextView) terms.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.backBtn).getVisibility());

        confirm.findViewById(R.id.btnConfirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), results.get(0).errorCode);
        // Even a confirmed purchase is reported under the GetPolicy tag.
        assertEquals(NXToyRequestTag.GetPolicy.getValue(), results.get(0).requestTag);
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFundsSettlementDialog.TAG));
    }

    @Test
    public void aMinorNeedsAGuardiansConsentAndClosingCancels() {
        // Ten years before the current year makes a minor, who gets the guardian's consent screen.
        enterBirthday(showAgeCheck(), Calendar.getInstance().get(Calendar.YEAR) - 10, 1);
        awaitDialog(NPSettlementFundConfirmDialog.TAG);
        Dialog consent = dialog(NPSettlementFundConfirmDialog.TAG);
        assertEquals("保護者の同意", text(consent, R.id.title));

        // Refusing consent gives SETTLEMENT_FUND_DISAGREE and also removes the age check.
        consent.findViewById(R.id.btnNo).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), results.get(0).errorCode);
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFundsSettlementDialog.TAG));

        // A fresh age check closed at once gives USER_CANCELED as the second result.
        showAgeCheck().findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), results.get(1).errorCode);
    }
}
