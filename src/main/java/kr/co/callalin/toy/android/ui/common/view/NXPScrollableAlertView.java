/*
 * Binds a title, header, message, footer and two buttons to child views found by id. The message
 * sits in a layout inside a scroll view whose scrolling can be switched off. Both buttons share
 * one click listener that checks the view id and calls the stored callbacks. setMessageMaxHeight
 * measures the message text as it stands, so it has to run after setMessage to cap the right
 * content.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPScrollableAlertView extends NXPAlertViewBase
{
    private TextView titleTextView;
    private LinearLayout messageContentsLayout;
    /**
     * Declared as NPScrollView because setScrollable relies on its setScrollEnabled.
     */
    private NPScrollView scrollView;
    private TextView headerTextView;
    private TextView contentsTextView;
    private TextView footerTextView;
    private Button positiveButton;
    private Button negativeButton;
    private View headerSeperatorView;
    private View.OnClickListener positiveBtnClickListener;
    private View.OnClickListener negativeBtnClickListener;

    /**
     * Shared by both buttons. It looks up the current callback on every click, so listeners set
     * after initView still take effect.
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

    public NXPScrollableAlertView(Context context)
    {
        super(context);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The button lookups are not checked, so the layout must contain both button ids; every other
     * view is checked for null where it is used.
     */
    protected void initView()
    {
        titleTextView = (TextView)findViewById(R.id.alert_dialog_title);
        messageContentsLayout = (LinearLayout)findViewById(R.id.alert_message_contnets);
        scrollView = (NPScrollView)findViewById(R.id.alert_scroll_view);
        headerTextView = (TextView)findViewById(R.id.alert_text_header);
        contentsTextView = (TextView)findViewById(R.id.alert_text_contents);
        footerTextView = (TextView)findViewById(R.id.alert_text_footer);
        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button)findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button)findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * Keeps the title and its separator line on the same visibility.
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
    public void setScrollable(boolean enable)
    {
        // A missing scroll view is only logged and skipped, so the other setters still work with
        // such a layout.
        if(scrollView == null)
        {
            ToyLog.d("scrollView is null");
            return;
        }

        scrollView.setScrollEnabled(enable);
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
        // A title rejected by NXStringUtil.isNotNull hides both the title and the separator.
        adjustHeaderView(NXStringUtil.isNotNull(titleMsg));
    }

    @Override
    public void setHeader(String headerMsg)
    {
        if(headerTextView != null)
            headerTextView.setText(headerMsg);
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
        if(footerTextView != null)
            footerTextView.setText(footerMsg);
    }

    @Override
    public void setMessageMaxHeight(int maxHeight)
    {
        if(messageContentsLayout != null && contentsTextView != null)
        {
            // Measures with the available width and unspecified height to get the full wrapped
            // text height before comparing.
            int widthPix = contentsTextView.getWidth() > 0 ? contentsTextView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            contentsTextView.measure(View.MeasureSpec.makeMeasureSpec(widthPix, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Example: if the text measures 600 px and maxHeight converts to 400 px, the message
            // layout gets a fixed height of 400 px. At 300 px measured, nothing changes.
            int maxHeightPix =   NXGraphicUtil.dipToPix(getContext(), maxHeight);
            // The height is only ever lowered. When the text fits, the existing layout params
            // stay, so a cap from an earlier call remains.
            if(contentsTextView.getMeasuredHeight() > maxHeightPix)
            {
                // The params are replaced rather than edited, so any margins or weight the message
                // layout had are dropped.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeightPix);
                messageContentsLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void setNegativeButtonText(String text)
    {
        if(negativeButton == null)
        {
            ToyLog.d("negativeButton is null");
            return;
        }

        // Text rejected by NXStringUtil.isNotNull leaves the negative button exactly as it was,
        // hidden or shown.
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

        // Only the label changes; the positive button's visibility is whatever the layout gives
        // it.
        if(NXStringUtil.isNotNull(text))
            this.positiveButton.setText(text);
    }

    @Override
    public void setPositiveButtonClickListener(View.OnClickListener listener)
    {
       positiveBtnClickListener = listener;
    }

}
