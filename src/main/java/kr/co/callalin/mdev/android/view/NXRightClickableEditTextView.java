package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * An input field with a button on its right (a code's "resend", for example) and the message line
 * under both. Built in code, so a layout names it with no children.
 */
public class NXRightClickableEditTextView extends NXInputEditView {

    private final Button rightButton;

    public NXRightClickableEditTextView(Context context) {
        this(context, null);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field moves into a row with the button; the message line stays under the row.
        View editText = getChildAt(0);
        // The field must leave its parent first, since adding a view that already has a parent
        // throws IllegalStateException.
        removeView(editText);
        LinearLayout row = new LinearLayout(context);
        // A width of 0 with weight 1 gives the field whatever width the button leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new Button(context);
        row.addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Index 0 puts the row above the message line.
        addView(row, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
