/*
 * One tile of the baseplate grid. It holds a title text, an icon image and a container view, which
 * initView finds by id and the setters then update. Each setter does nothing if its view was not
 * found, so a layout missing an id leaves the tile partly blank instead of throwing.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPBasePlateItem extends NXPLinearLayout {
    private TextView    baseplateTitle;
    private ImageView   baseplateIcon;
    private View        containerView;

    public NXPBasePlateItem(Context context) {
        super(context);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        baseplateTitle = (TextView) findViewById(R.id.baseplate_item_title);
        baseplateIcon = (ImageView) findViewById(R.id.baseplate_icon);
        containerView = findViewById(R.id.baseplate_item);
    }

    public void setTitle(String title) {
        if (baseplateTitle != null) {
            baseplateTitle.setText(title);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (containerView != null) {
            containerView.setBackgroundResource(resid);
        }
    }

    public void setIcon(Drawable icon) {
        if (baseplateIcon != null) {
            // The icon is set as the view's background, not its image source, so it is stretched
            // to the ImageView's bounds.
            baseplateIcon.setBackground(icon);
        }
    }

    public void setIconResource(@DrawableRes int resid) {
        // Same as setIcon but takes a drawable resource id, which is what NXPBaseplateView passes
        // when it builds tiles.
        if(baseplateIcon != null) {
            baseplateIcon.setBackgroundResource(resid);
        }
    }
}
