package kr.co.callalin.toy.android.ui.etc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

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
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

@RunWith(RobolectricTestRunner.class)
public class NXPDatePickerDialogTest {

    private final List<String> seen = new ArrayList<>();

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void pickerReportsTheChosenYearAndMonthOrCancel() {
        Activity activity = (game = ExampleHost.startGame()).get();
        Dialog dialog = show(activity);
        NumberPicker year = dialog.findViewById(R.id.number_pciker_year);
        NumberPicker month = dialog.findViewById(R.id.number_pciker_month);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The picker starts 21 years back and ends one year back, so the current year can't be
        // chosen.
        assertEquals(thisYear - 21, year.getValue());
        assertEquals(thisYear - 1, year.getMaxValue());
        year.setValue(1990);
        month.setValue(7);
        dialog.findViewById(R.id.number_picker_ok_btn).performClick();
        shadowOf(getMainLooper()).idle();
        // OK reports the pick and removes the fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPDatePickerDialog.TAG));

        // Each show adds a new picker. The close button and the back key both report a cancel.
        show(activity).findViewById(R.id.closeBtn).performClick();
        show(activity).onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPDatePickerDialog.TAG));
        // The month arrives as it was set, so 7 stays 7.
        assertEquals("[1990/7, cancel, cancel]", seen.toString());
    }

    private Dialog show(Activity activity) {
        NXPDatePickerDialog picker = NXPDatePickerDialog.newInstance(activity);
        picker.setDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                seen.add(year + "/" + month);
            }

            @Override
            public void onCancel() {
                seen.add("cancel");
            }
        });
        picker.showDialog(activity, NXPDatePickerDialog.TAG);
        shadowOf(getMainLooper()).idle();
        return picker.getDialog();
    }
}
