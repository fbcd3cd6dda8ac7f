package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * Content of the alert dialogs: each kind of alert view shows the parts it has and ignores the
 * others.
 */
public abstract class NXPAlertViewBase extends NXPLinearLayout {

    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every setter is abstract, so a caller can set every part on any kind of alert without
     * checking which parts it has.
     */
    public abstract void setTitle(String titleMsg);

    public abstract void setHeader(String headerMsg);

    public abstract void setMessage(String message);

    public abstract void setFooter(String footerMsg);

    public abstract void setNegativeButtonText(String text);

    public abstract void setNegativeButtonClickListener(View.OnClickListener listener);

    public abstract void setPositiveButtonText(String text);

    public abstract void setPositiveButtonClickListener(View.OnClickListener listener);

    public abstract void setScrollable(boolean enable);

    public abstract void setMessageMaxHeight(int maxHeight);
}
