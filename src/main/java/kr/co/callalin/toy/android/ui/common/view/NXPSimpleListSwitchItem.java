/*
 * A list row made of a text label and a switch, with both child views looked up in initView. Each
 * checked change of the switch is passed to the registered CheckedChangedListener together with
 * the position last given to setPosition. This lets one callback serve many rows and still tell
 * which row changed.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPSimpleListSwitchItem extends NXPLinearLayout {

    private TextView textView;
    private CompoundButton switchButton;

    private CheckedChangedListener checkedChangeListener;

    private int position;

    public NXPSimpleListSwitchItem(Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The position starts at -1, so a row that never gets setPosition reports -1 to the
        // listener.
        position = -1;

        textView = (TextView)findViewById(R.id.simple_listview_text);
        switchButton = (CompoundButton) findViewById(R.id.simple_listview_right_switch_icon);
        switchButton.setOnCheckedChangeListener(innerCheckedChangeListener);

        // The track drawable is applied only when the switch is a SwitchCompat; other
        // CompoundButton types keep their default track.
        if (switchButton != null && switchButton instanceof SwitchCompat) {
            ((SwitchCompat)switchButton).setTrackResource(R.drawable.switch_track_selector);
        }
    }

    /**
     * 텍스트
     */
    public void setText(CharSequence text) {
        if (textView != null) { textView.setText(text); }
    }

    public CharSequence getText() {
        if (textView != null) {
            return textView.getText();
        } else {
            // When the text view was not found, this returns an empty string instead of null, so
            // callers can use the result without a check.
            return "";
        }
    }

    public void setOnCheckedChangeListener(CheckedChangedListener l) {
        this.checkedChangeListener = l;
    }

    /**
     * The change goes through the switch itself, so when the state actually flips the inner
     * listener fires and the outer listener is called, just as for a user toggle.
     */
    public void setChecked(boolean checked) {
        if (switchButton != null) { switchButton.setChecked(checked); }
    }

    /**
     * Only the switch is enabled or disabled; super.setEnabled is not called, so the layout keeps
     * its own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (switchButton != null) {
            switchButton.setEnabled(enabled);
        }
    }

    /**
     * The position is read when each checked change happens. When binding a reused row, set it
     * before setChecked, or the callback reports the previous position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    private CompoundButton.OnCheckedChangeListener innerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(buttonView, isChecked, position);
            }
        }
    };

    /**
     * The callback receives the toggled button, its new state and the row position taken from
     * setPosition.
     */
    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }
}
