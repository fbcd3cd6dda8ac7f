/*
 * Binds a title, a message and positive, negative and close buttons to child views found by id,
 * checking each lookup for null so a layout may leave any of them out. One shared click listener
 * checks the view id and calls the matching stored callback of the three. These callbacks are read
 * at click time, so they can be set at any point before a click. The button text setters always
 * make their button visible, while header, footer, scrolling and max-height calls do nothing here.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPFullAlertView extends NXPAlertViewBase
{
    private TextView titleTextView;
    private TextView contentsTextView;
    private Button positiveButton;
    private Button negativeButton;

    private View.OnClickListener positiveButtonClickListener;
    private View.OnClickListener negativeButtonClickListener;
    /**
     * Set only through setOnCloseButtonClickListener; the close button has no text setter and only
     * passes its clicks on.
     */
    private View.OnClickListener closeButtonClickListener;

    private NXClickListener onSwallowClickListener = new NXClickListener()
    {
        @Override
        protected void onSwallowClick(View v)
        {
            int id = v.getId();

            // Ids are checked in the order close, negative, positive. A missing callback turns
            // that click into a no-op.
            if(id == R.id.closeBtn)
            {
                if(closeButtonClickListener != null)
                    closeButtonClickListener.onClick(v);
            }
            else if(id == R.id.fullAlertViewNegativeButton)
            {
                if(negativeButtonClickListener != null)
                    negativeButtonClickListener.onClick(v);
            }
            else if(id == R.id.fullAlertViewPositiveButton)
            {
                if(positiveButtonClickListener != null)
                    positiveButtonClickListener.onClick(v);
            }
        }
    };

    public NXPFullAlertView(Context context)
    {
        super(context);
    }

    public NXPFullAlertView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NXPFullAlertView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void initView()
    {
        titleTextView = (TextView)findViewById(R.id.title);
        contentsTextView = (TextView)findViewById(R.id.fullAlertViewContentsTextView);

        positiveButton = (Button)findViewById(R.id.fullAlertViewPositiveButton);

        if(positiveButton != null)
            positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button)findViewById(R.id.fullAlertViewNegativeButton);

        if(negativeButton != null)
            negativeButton.setOnClickListener(onSwallowClickListener);

        // Kept only as a local, because nothing touches the close button after its click is wired.
        View closeBtn = findViewById(R.id.closeBtn);

        if(closeBtn != null)
            closeBtn.setOnClickListener(onSwallowClickListener);
    }

    @Override
    public void setTitle(String titleMsg)
    {
        // Title visibility never changes here, unlike in the other alert views.
        if(titleTextView != null)
            titleTextView.setText(titleMsg);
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

    /**
     * There is no text check, so null or empty text still shows the button, unlike in NXPAlertView
     * and NXPScrollableAlertView.
     */
    @Override
    public void setNegativeButtonText(String text)
    {
        if(negativeButton != null)
        {
            negativeButton.setText(text);
            negativeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setNegativeButtonClickListener(View.OnClickListener listener)
    {
        negativeButtonClickListener = listener;
    }

    /**
     * Also forces the positive button visible, so a layout may start it hidden.
     */
    @Override
    public void setPositiveButtonText(String text)
    {
        if(positiveButton != null)
        {
            positiveButton.setText(text);
            positiveButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setPositiveButtonClickListener(View.OnClickListener listener)
    {
        positiveButtonClickListener = listener;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener clickListener)
    {
        closeButtonClickListener = clickListener;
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
