package kr.co.callalin.toy.android.ui.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * NXPAlertDialog and NXPScrollableAlertDialog: texts, defaults for missing texts, and which
 * callback each button or cancel runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPAlertDialogTest {

    /**
     * JUnit makes a new instance per test, so each test's expected list starts empty.
     */
    private final List<String> seen = new ArrayList<>();

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void alertShowsItsTextsAndEachButtonAndCancelRunsItsCallback() {
        Activity activity = (game = ExampleHost.startGame()).get();
        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity).setTitle("Notice").setMessage("Server check")
                .setPositiveButton("OK", v -> seen.add("positive")).setNegativeButton("Later", v -> seen.add("negative"))
                .create();
        dialog.show();
        assertEquals("Notice", text(dialog, R.id.alert_dialog_title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_header_line).getVisibility());
        assertEquals("Server check", text(dialog, R.id.alert_text_contents));
        assertEquals("OK", text(dialog, R.id.alert_btn_positive));
        assertEquals("Later", text(dialog, R.id.alert_btn_negative));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_btn_negative).getVisibility());
        dialog.findViewById(R.id.alert_btn_positive).performClick();
        // A positive tap runs its callback and also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // No title hides the header, no positive text gives the confirm label, no negative text
        // hides that button.
        NXPAlertDialog plain = new NXPAlertDialog.Builder(activity).setMessage("Bye")
                .setOnCancelListener(d -> seen.add("cancel")).show();
        assertEquals(View.GONE, plain.findViewById(R.id.alert_dialog_title).getVisibility());
        assertEquals("Confirm", text(plain, R.id.alert_btn_positive));
        assertEquals(View.GONE, plain.findViewById(R.id.alert_btn_negative).getVisibility());
        // A back press cancels the dialog. The cancel listener runs only after the main looper is
        // idled.
        plain.onBackPressed();
        shadowOf(getMainLooper()).idle();

        NXPAlertDialog negative = new NXPAlertDialog.Builder(activity).setMessage("Quit?")
                .setNegativeButton("No", v -> seen.add("negative")).show();
        negative.findViewById(R.id.alert_btn_negative).performClick();
        assertFalse(negative.isShowing());
        // Cancel is recorded between the two button callbacks. A plain back press runs no button
        // callback.
        assertEquals("[positive, cancel, negative]", seen.toString());
    }

    @Test
    public void scrollableAlertShowsHeaderMessageFooterAndRunsItsButtons() {
        Activity activity = (game = ExampleHost.startGame()).get();
        NXPScrollableAlertDialog dialog = new NXPScrollableAlertDialog.Builder(activity).setTitle("Terms")
                .setHeader("Read this").setMessage("Long text").setFooter("End").setScrollable(true).setMaxHeight(200)
                .setPositiveButton("Agree", v -> seen.add("positive")).setNegativeButton("Disagree", v -> seen.add("negative"))
                .show();
        assertEquals("Terms", text(dialog, R.id.alert_dialog_title));
        assertEquals("Read this", text(dialog, R.id.alert_text_header));
        assertEquals("Long text", text(dialog, R.id.alert_text_contents));
        assertEquals("End", text(dialog, R.id.alert_text_footer));
        assertEquals("Disagree", text(dialog, R.id.alert_btn_negative));
        dialog.findViewById(R.id.alert_btn_negative).performClick();
        assertFalse(dialog.isShowing());

        NXPScrollableAlertDialog second = new NXPScrollableAlertDialog.Builder(activity).setMessage("Again")
                .setPositiveButton(null, v -> seen.add("positive")).show();
        assertEquals("Confirm", text(second, R.id.alert_btn_positive));
        second.findViewById(R.id.alert_btn_positive).performClick();
        assertFalse(second.isShowing());
        assertEquals("[negative, positive]", seen.toString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
