/*
 * Holds a list row's text view and an integer position that callers set and read back. The
 * position is reset to -1 in initView until a caller assigns one.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListArrowItem extends NXPLinearLayout
{
    private TextView textView;
    private int position;

    public NXPSimpleListArrowItem(Context context)
    {
        super(context);
    }

    public NXPSimpleListArrowItem(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NXPSimpleListArrowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void initView()
    {
        textView = (TextView) findViewById(R.id.simple_listview_text);
        // -1 marks a row whose position has not been set since initView ran.
        position = -1;
    }

    public void setText(CharSequence text)
    {
        if(textView != null)
            textView.setText(text);
    }

    /**
     * Returns an empty string instead of null when the text view was not found, so callers can use
     * the result directly.
     */
    public CharSequence getText()
    {
        if(textView != null)
            return textView.getText();

        return "";
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }
}
