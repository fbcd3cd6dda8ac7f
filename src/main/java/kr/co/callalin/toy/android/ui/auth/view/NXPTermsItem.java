package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * One term of NXPTermsView: its agreement box, its name, and the link to its page.
 */
public class NXPTermsItem extends NXPLinearLayout {

    private View checkBox;
    private TextView titleTextView;
    private View showButton;

    public NXPTermsItem(Context context) {
        super(context);
    }

    public NXPTermsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters below use these fields, so they need initView to have run first.
     */
    @Override
    protected void initView() {
        checkBox = findViewById(R.id.nxp_terms_item_check_box);
        titleTextView = (TextView) findViewById(R.id.nxp_terms_item_title);
        showButton = findViewById(R.id.nxp_terms_item_show);
    }

    /**
     * This is public so a state-change listener, which gets the row, can redraw the box after a
     * tap.
     */
    public void setCheckBoxBackgroundResource(int resId) {
        checkBox.setBackgroundResource(resId);
    }

    /**
     * Title and listeners are set only from this package, by NXPTermsView.setTermsList.
     */
    void setTitle(String title) {
        titleTextView.setText(title);
    }

    void setCheckBoxClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    void setShowButtonClickListener(OnClickListener listener) {
        showButton.setOnClickListener(listener);
    }
}
