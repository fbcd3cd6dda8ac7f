/*
 * Shows a confirmation panel for an item, with a title, the item's name and price, a list of term
 * rows, a confirm button, and close and back buttons. initView looks up the children once and
 * hides the back button. Callers then fill in text, attach handlers and add terms one at a time
 * with addTerm. Each setter has no effect when its view is absent.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSettlementFundItemConfirmView extends NXPLinearLayout {
    private TextView titleTextView;

    private ImageButton closeButton;
    private ImageButton backButton;

    private TextView itemNameTextView;
    private TextView itemPriceTextView;

    private LinearLayout termsLinearLayout;
    private Button confirmButton;


    public NXPSettlementFundItemConfirmView(Context context) {
        super(context);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSettlementFundItemConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);

        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        backButton = (ImageButton)findViewById(R.id.backBtn);
        // This line has no null check, so the layout must contain backBtn. GONE removes the button
        // from the layout until setBackButtonVisibility shows it again.
        backButton.setVisibility(View.GONE);

        itemNameTextView = (TextView)findViewById(R.id.tvItemName);
        itemPriceTextView = (TextView)findViewById(R.id.tvItemPrice);

        termsLinearLayout = (LinearLayout)findViewById(R.id.tvTermsListLayout);
        confirmButton = (Button)findViewById(R.id.btnConfirm);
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
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, which lets the caller
     * undo the hiding done in initView.
     */
    public void setBackButtonVisibility(int visibility) {
        if(backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    public void setOnConfirmButton(String text, View.OnClickListener onClickListener) {
        if(confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(onClickListener);
        }
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setItemNameText(String text) {
        if(itemNameTextView != null) {
            itemNameTextView.setText(text);
        }
    }

    public void setItemPriceText(String price) {
        if(itemPriceTextView != null) {
            itemPriceTextView.setText(price);
        }
    }

    /**
     * Adds one row per call, in call order, so calling it twice with the same text gives two rows.
     * The cast requires the term layout's root to be a TextView. Because it is inflated with a
     * null parent, that root's layout_ attributes are not applied when it is added.
     */
    public void addTerm(String text, View.OnClickListener onClickListener){
        if(termsLinearLayout != null) {
            TextView termsTextView = (TextView) View.inflate(getContext(), R.layout.nxp_settlement_fund_item_terms, null);
            termsTextView.setText(text);
            // A color state list gives the text a different color for each state, such as pressed.
            termsTextView.setTextColor(NXResourcesUtil.getColorStateListByResId(getContext(), R.color.common_text_button_black_selector));
            termsTextView.setOnClickListener(onClickListener);
            termsLinearLayout.addView(termsTextView);
        }
    }
}
