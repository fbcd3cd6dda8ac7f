/*
 * Shows a form with a title, a description, a birthday field and a confirm button, and lets the
 * caller set the texts, enable or disable the confirm button and attach click handlers. The
 * birthday field is a TextView that the caller fills through setBirthDay and listens to through
 * setOnBirthDayEditTextClickListener. This class has no getter, so the caller keeps the value it
 * sets. Each setter has no effect when its view was not found.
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

public class NXPSettlementFundView extends NXPLinearLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private TextView descriptionTextView;
    private TextView birthDayText;
    private Button confirmButton;

    public NXPSettlementFundView(Context context) {
        super(context);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);

        // The back button is only hidden, not kept in a field; INVISIBLE keeps its space so the
        // title stays in place.
        View bacbBtn = findViewById(R.id.backBtn);
        if(bacbBtn != null){
            bacbBtn.setVisibility(View.INVISIBLE);
        }

        descriptionTextView = (TextView) findViewById(R.id.tvDesc);
        // etBirthDay is cast to TextView, so an EditText or any other TextView subclass in the
        // layout works.
        birthDayText = (TextView) findViewById(R.id.etBirthDay);

        confirmButton = (Button)findViewById(R.id.btnConfirm);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(onClickListener);
        }
    }

    public void setConfirmButton(String text, View.OnClickListener onClickListener) {
        if(confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Changes only the enabled state; setConfirmButton leaves it as it is.
     */
    public void setConfirmButtonEnabled(boolean enabled){
        if(confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    public void setOnBirthDayEditTextClickListener(View.OnClickListener onClickListener) {
        if(birthDayText != null) {
            birthDayText.setOnClickListener(onClickListener);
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

    public void setBirthDay(String birthDay) {
        if(birthDayText != null) {
            birthDayText.setText(birthDay);
        }
    }
}
