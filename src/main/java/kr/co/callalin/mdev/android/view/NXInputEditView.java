package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with a message line under it (an error, for example). Built in code, so a layout
 * names it with no children.
 */
public class NXInputEditView extends LinearLayout {

    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    /**
     * The field is child 0 and the message line child 1. NXRightClickableEditTextView relies on
     * that order.
     */
    private final EditText editText;
    private final TextView messageTextView;
    private NPTextChangedListener listener;

    public NXInputEditView(Context context) {
        this(context, null);
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageTextView = new TextView(context);
        messageTextView.setTextColor(Color.RED);
        addView(messageTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is read on every change, so setListener takes effect from the next
                // change. A null listener is skipped.
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(NPTextChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Watchers added here run alongside the inner one that feeds the listener and do not replace
     * it.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public int getTextLength() {
        return editText.length();
    }

    /**
     * Returns the same live Editable as getEditable(). Changes to it show in the field at once.
     */
    public Editable getTextEditable() {
        return editText.getText();
    }

    public Editable getEditable() {
        return editText.getText();
    }

    public void clearText() {
        // Fires the text-change callbacks like any setText, so the listener sees the clearing too.
        editText.setText("");
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setFilter(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setEditable(boolean editable) {
        // Disables the field entirely, so it takes neither focus nor input.
        editText.setEnabled(editable);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    /**
     * Shows the input as dots, as for a password.
     */
    public void setTransformationMethod() {
        // Nothing here switches it back to plain text.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * An empty message still leaves the line in the layout. Hide it with
     * setMessageAreaTextViewVisibility.
     */
    public void setErrorMessage(String message) {
        messageTextView.setText(message);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. Only GONE frees the line's space.
     */
    public void setMessageAreaTextViewVisibility(int visibility) {
        messageTextView.setVisibility(visibility);
    }
}
