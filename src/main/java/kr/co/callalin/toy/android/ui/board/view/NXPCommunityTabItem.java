/*
 * Tab view showing an icon and a badge image that callers can show or hide; each method does
 * nothing when its view is missing from the inflated layout.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPCommunityTabItem extends NXPConstraintLayout {
    private ImageView icon;
    private ImageView newBadge;

    public NXPCommunityTabItem(Context context) {
        super(context);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        icon = (ImageView) findViewById(R.id.icon);

        newBadge = (ImageView) findViewById(R.id.new_badge);
        // The badge starts hidden until showNewBadge is called.
        hideNewBadge();
    }

    public void setIconResource(@DrawableRes int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
        }
    }

    public void showNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(View.VISIBLE);
        }
    }

    public void hideNewBadge() {
        if (newBadge != null) {
            // INVISIBLE rather than GONE keeps the badge's layout space, so showing it again does
            // not shift the icon.
            newBadge.setVisibility(View.INVISIBLE);
        }
    }
}
