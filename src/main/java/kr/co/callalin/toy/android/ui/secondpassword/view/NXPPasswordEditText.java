package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The PIN field: tells its owner of the back key (which the soft keyboard would otherwise take) and
 * of the enter key.
 */
public class NXPPasswordEditText extends EditText {

    public interface OnBackPressListener {
        void onBackPress();
    }

    public interface OnEnterKeyEventListener {
        void onEnterKeyEvent();
    }

    private OnBackPressListener onBackPressListener;
    private OnEnterKeyEventListener onEnterKeyEventListener;

    public NXPPasswordEditText(Context context) {
        super(context);
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        onBackPressListener = listener;
    }

    public void setOnEnterKeyEventListener(OnEnterKeyEventListener listener) {
        onEnterKeyEventListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the soft keyboard does. Only ACTION_UP counts, so one
        // press calls the listener once, and true keeps the keyboard from taking it. With no
        // listener, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressListener != null) {
            onBackPressListener.onBackPress();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is consumed, so the field's own enter handling doesn't run while a listener is
        // set.
        if (keyCode == KeyEvent.KEYCODE_ENTER && onEnterKeyEventListener != null) {
            onEnterKeyEventListener.onEnterKeyEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
