/*
 * Binds an alert's title, message and two buttons to child views found by id. Both buttons go
 * through one shared click listener that checks the view id and calls the stored positive or
 * negative callback. Setting a title also shows or hides the title together with its separator
 * line. Header, footer, scrolling and max-height calls are accepted but do nothing in this view.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPAlertView extends NXPAlertViewBase
{
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button positiveButton;
    private Button negativeButton;
    private View headerSeperatorView;

    private View.OnClickListener positiveBtnClickListener;
    private View.OnClickListener negativeBtnClickListener;

    /**
     * One instance serves both buttons, and clicks from any other id are ignored. Callbacks are
     * read at click time, so they can be set after initView.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener()
    {
        @Override
        protected void onSwallowClick(View v)
        {
            int id = v.getId();

            if(id == R.id.alert_btn_positive)
            {
                if (positiveBtnClickListener != null)
                    positiveBtnClickListener.onClick(v);
            }
            else if(id == R.id.alert_btn_negative)
            {
                if (negativeBtnClickListener != null)
                    negativeBtnClickListener.onClick(v);
            }
        }
    };

    public NXPAlertView(Context context)
    {
        super(context);
    }

    public NXPAlertView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NXPAlertView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both button ids must exist in the inflated layout, because the buttons are used without the
     * null check the text views get.
     */
    protected void initView()
    {
        titleTextView = (TextView)findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView)findViewById(R.id.alert_text_contents);
        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button)findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button)findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * The title and the separator always share one visibility, so an empty title leaves no stray
     * divider.
     */
    private void adjustHeaderView(boolean isShow)
    {
        int visible = isShow ? VISIBLE : GONE;

        if(titleTextView != null)
            titleTextView.setVisibility(visible);

        if(headerSeperatorView != null)
            headerSeperatorView.setVisibility(visible);
    }

    @Override
    public void setTitle(String titleMsg)
    {
        if(titleTextView == null)
        {
            ToyLog.d("titleTextview is null");
            return;
        }

        titleTextView.setText(titleMsg);
        // Visibility follows NXStringUtil.isNotNull on the new text, so setting a title again
        // after clearing it brings the header back.
        adjustHeaderView(NXStringUtil.isNotNull(titleMsg));
    }

    @Override
    public void setHeader(String headerMsg)
    {
    }

    @Override
    public void setMessage(String message)
    {
        if(contentsTextView != null)
            contentsTextView.setText(message);
    }

    @Override
    public void setFooter(String footerMsg)
    {
    }

    @Override
    public void setNegativeButtonText(String text)
    {
        if(negativeButton == null)
        {
            ToyLog.d("negativeButton is null");
            return;
        }

        // Text rejected by NXStringUtil.isNotNull leaves the label and visibility unchanged, so
        // this call never hides a button that is already visible.
        if(NXStringUtil.isNotNull(text))
        {
            negativeButton.setText(text);
            negativeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setNegativeButtonClickListener(View.OnClickListener listener)
    {
        negativeBtnClickListener = listener;
    }

    @Override
    public void setPositiveButtonText(String text)
    {
        if(positiveButton == null)
        {
            ToyLog.d("positiveButton is null");
            return;
        }

        // Only the label changes here; unlike the negative button, visibility is not touched.
        if(NXStringUtil.isNotNull(text))
            this.positiveButton.setText(text);
    }

    @Override
    public void setPositiveButtonClickListener(View.OnClickListener listener)
    {
       positiveBtnClickListener = listener;
    }

    @Override
    public void setScrollable(boolean enable)
    {
    }

    @Override
    public void setMessageMaxHeight(int maxHeight)
    {
    }
}
