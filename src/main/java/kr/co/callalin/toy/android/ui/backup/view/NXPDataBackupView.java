/*
 * A linear layout that shows a title, a description code and a migration token, hides the back
 * button and passes taps on the close button to a listener set from outside. initView looks up the
 * child views by id. Every setter and the getter cope with a missing child: the setters do nothing
 * and the getter returns an empty string, so the layout may leave any of them out. The close
 * listener is read when the tap arrives, so it can be set before or after initView runs.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDataBackupView extends NXPLinearLayout {

    private View.OnClickListener closeButtonClickListener;
    private TextView titleTextView;
    private TextView descriptionCodeTextView;
    private TextView mgTokenTextView;

    public NXPDataBackupView(Context context) {
        super(context);
    }

    public NXPDataBackupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataBackupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title);
        descriptionCodeTextView = (TextView)findViewById(R.id.descCode);
        mgTokenTextView = (TextView)findViewById(R.id.mgToken);

        // The back button is made INVISIBLE rather than GONE, so it keeps its space in the header
        // while hidden.
        View backBtn = findViewById(R.id.backBtn);
        if(backBtn != null){
            backBtn.setVisibility(View.INVISIBLE);
        }

        View closeBtn = findViewById(R.id.closeBtn);
        if(closeBtn != null){
            // The close callback is looked up on each tap, so a null listener makes the tap do
            // nothing instead of failing.
            closeBtn.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if(closeButtonClickListener != null){
                        closeButtonClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setTitleTextView(CharSequence text){
        if(titleTextView != null){
            titleTextView.setText(text);
        }
    }

    public void setDescriptionCodeText(CharSequence text){
        if(descriptionCodeTextView != null){
            descriptionCodeTextView.setText(text);
        }
    }

    public void setMgTokenText(CharSequence text){
        if(mgTokenTextView != null){
            mgTokenTextView.setText(text);
        }
    }

    public void setMgTokenTextVisibility(int visibility){
        if(mgTokenTextView != null){
            mgTokenTextView.setVisibility(visibility);
        }
    }

    /**
     * Returns an empty string, not null, when the token view is absent, so callers can use the
     * result without a null check.
     */
    public CharSequence getMgTokenText(){
        if(mgTokenTextView == null){
            return "";
        }

        return mgTokenTextView.getText();
    }
}
