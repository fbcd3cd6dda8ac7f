package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.constraint.ConstraintLayout;

/**
 * Base of the SDK's ConstraintLayout views, which are inflated from layouts: initView() runs once the
 * layout's children exist, so subclasses look their views up there.
 */
public abstract class NXPConstraintLayout extends ConstraintLayout {

    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after super so that the inflated children exist. A view built only in code is
        // never inflated, so initView never runs for it.
        initView();
    }

    /**
     * Runs once for each inflation, after the constructor has finished.
     */
    protected abstract void initView();
}
