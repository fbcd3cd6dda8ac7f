/*
 * Shows a confirmation panel with a title, a description, yes and no buttons, and close and back
 * buttons, and lets the caller fill in the text and attach click handlers. initView looks up each
 * child once and keeps it in a field; the setters then work on those fields. A setter has no
 * effect when its view was not found in the layout.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSettlementFundConfirmView extends NXPLinearLayout {
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView descriptionTextView;

    private Button yesButton;
    private Button noButton;

    public NXPSettlementFundConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters rely on the fields set here; until this runs they are null and the setters have
     * no effect.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);

        descriptionTextView = (TextView)findViewById(R.id.tvDesc);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(onClickListener);
        }
    }

    public void setOnBackButtonClickListener(View.OnClickListener onClickListener) {
        if(backButton != null) {
            backButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Sets the label and the handler in one call; setNoButton does the same for the other button.
     */
    public void setYesButton(String text, View.OnClickListener onClickListener) {
        if(yesButton != null) {
            yesButton.setText(text);
            yesButton.setOnClickListener(onClickListener);
        }
    }

    public void setNoButton(String text, View.OnClickListener onClickListener) {
        if(noButton != null) {
            noButton.setText(text);
            noButton.setOnClickListener(onClickListener);
        }
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setDescriptionText(String descText) {
        if(descriptionTextView != null) {
            descriptionTextView.setText(descText);
        }
    }
}
