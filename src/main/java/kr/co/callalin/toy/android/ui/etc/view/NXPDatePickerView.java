/*
 * Lets the user pick a year and a month on two NumberPickers and reports them through
 * NXPDatePcikerListener. initView sets each picker's range and starting value from the current
 * date and connects the OK and close buttons to one click listener. That listener calls onConfirm
 * with the picked values or onCancel. A listener must first be set with setOnDatePickerListener;
 * otherwise clicks only write a debug log.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDatePickerView extends NXPLinearLayout {
    private NXPDatePcikerListener datePickerListener;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    public NXPDatePickerView(Context context) {
        super(context);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With the current year Y, the year picker runs from Y-150 to Y-1 and starts at Y-21, so the
     * current year itself cannot be chosen.
     */
    @Override
    protected void initView() {
        Calendar calendar = GregorianCalendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, so the month picker gets this value plus 1; March
        // gives 2 and selects 3.
        int nowMonth = calendar.get(Calendar.MONTH);

        yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);
        if(yearPicker != null){
            yearPicker.setMaxValue(nowYear - 1);
            yearPicker.setMinValue(nowYear - 150);
            yearPicker.setValue(nowYear - 21);
            // With wrapping off, scrolling stops at Y-150 and Y-1 instead of jumping from one end
            // to the other.
            yearPicker.setWrapSelectorWheel(false);
            setTextColor(yearPicker, Color.BLACK);
        }

        monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);
        if(monthPicker != null){
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            monthPicker.setValue(nowMonth + 1);
            monthPicker.setWrapSelectorWheel(false);
            setTextColor(monthPicker, Color.BLACK);
        }

        View okBtn = findViewById(R.id.number_picker_ok_btn);
        if(okBtn != null){
            okBtn.setOnClickListener(onSwallowClickListener);
        }

        View closeBtn = findViewById(R.id.closeBtn);
        if(closeBtn != null){
            closeBtn.setOnClickListener(onSwallowClickListener);
        }

        View backBtn = findViewById(R.id.backBtn);
        if(backBtn != null){
            // INVISIBLE hides the back button but keeps its space in the layout.
            backBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors both the numbers drawn on the wheel and the EditText child that shows the selected
     * value. The wheel's paint is NumberPicker's private mSelectorWheelPaint field, read by
     * reflection. Any exception there is caught and ignored, and the colors stay as they were.
     */
    private void setTextColor(NumberPicker numberPicker,int color) {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Redraws the picker so the wheel uses the new paint color.
                    numberPicker.invalidate();
                } catch(Exception e){

                }
            }
        }
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if(datePickerListener == null){
                ToyLog.d("datePickerListener is null.");
                return;
            }

            // Both buttons share this listener, so it branches on the view id; any other id does
            // nothing.
            int viewId = v.getId();
            if (viewId == R.id.number_picker_ok_btn) {
                // The values are read when the button is clicked, and the month is in 1 to 12.
                datePickerListener.onConfirm(yearPicker.getValue(), monthPicker.getValue());
            } else if (viewId == R.id.closeBtn) {
                datePickerListener.onCancel();
            }
        }
    };

    public void setOnDatePickerListener(NXPDatePcikerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    public interface NXPDatePcikerListener {
        void onConfirm(int year, int month);
        void onCancel();
    }
}
