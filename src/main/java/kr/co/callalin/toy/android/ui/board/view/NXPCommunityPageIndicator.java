/*
 * Shows a horizontal row of dot views, one per page, with a single dot in the selected state.
 * setPageCount inflates or removes dots to match the count and keeps the selection in range.
 * setCurrentIndex moves the selected state from the old dot to the new one.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPCommunityPageIndicator extends NXPLinearLayout {
    private ArrayList<View> dotViews = new ArrayList<>();

    /**
     * -1 means no dot is selected yet, so the first non-empty setPageCount selects dot 0.
     */
    private int currentIndex = -1;

    public NXPCommunityPageIndicator(Context context) {
        super(context);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setPageCount(int pageCount) {
        // An unchanged count returns before the selection check, so the current dot stays as it
        // is.
        if (dotViews.size() == pageCount) {
            return;
        }

        for (int index = dotViews.size(); index < pageCount; ++index) {
            View dotView = View.inflate(getContext(), R.layout.nxp_community_page_indicator_dot_view, null);
            addView(dotView);
            dotViews.add(dotView);
        }

        // Dots past the new count are collected first and dropped from the list only after the
        // loop, so the loop's indices stay valid while it reads them.
        ArrayList<View> deletingViews = new ArrayList<>();
        for (int index = pageCount; index < dotViews.size(); ++index) {
            View dotView = dotViews.get(index);
            removeView(dotView);
            deletingViews.add(dotView);
        }

        if (deletingViews.size() > 0) {
            dotViews.removeAll(deletingViews);
        }

        // Example: shrinking from 5 dots to 3 with dot 4 selected selects dot 2. With a count of
        // 0, setCurrentIndex's range check rejects the call.
        if (currentIndex < 0) {
            setCurrentIndex(0);
        } else if (currentIndex >= pageCount) {
            setCurrentIndex(pageCount - 1);
        }
    }

    public void setCurrentIndex(int currentIndex) {
        if (currentIndex < 0 || currentIndex >= dotViews.size()) {
            return;
        }

        if (this.currentIndex == currentIndex) {
            return;
        }

        int previousIndex = this.currentIndex;
        this.currentIndex = currentIndex;
        dotViews.get(this.currentIndex).setSelected(true);

        // A shrink may already have removed the old dot, so it is cleared only while still in
        // range.
        if (previousIndex >= 0 && previousIndex < dotViews.size()) {
            dotViews.get(previousIndex).setSelected(false);
        }
    }
}
