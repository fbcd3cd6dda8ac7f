/*
 * Wraps NXPDatePickerView in a dialog and passes its year and month, or a cancel, to the listener
 * given through setDatePickerListener. On confirm, close button or back press it calls that
 * listener first, if set, and then dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

public class NXPDatePickerDialog extends NPDialogBase {
    public static final String TAG = "NXPDatePickerDialog";

    private NXPDatePickerView.NXPDatePcikerListener datePickerListener;

    public static NXPDatePickerDialog newInstance(Activity activity) {
        NXPDatePickerDialog v = new NXPDatePickerDialog();
        Bundle params = new Bundle();
        params.putInt("android:theme", getToyDefaultTheme(activity));
        v.setArguments(params);
        return v;
    }

    @Override
    public View createView() {
        NXPDatePickerView view = (NXPDatePickerView)View.inflate(applicationContext, R.layout.nxp_date_picker_view, null);

        // The view reports to this wrapper so the dialog can dismiss itself after passing the call
        // on; the month arrives as 1 to 12.
        view.setOnDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                if(datePickerListener != null){
                    datePickerListener.onConfirm(year, month);
                }
                dismiss();
            }

            @Override
            public void onCancel() {
                if(datePickerListener != null){
                    datePickerListener.onCancel();
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {
        if(datePickerListener != null){
            datePickerListener.onCancel();
        }
        dismiss();
    }

    public void setDatePickerListener(NXPDatePickerView.NXPDatePcikerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }
}
