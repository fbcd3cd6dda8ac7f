/*
 * Shows one text field in an untitled, undimmed dialog at the bottom of the screen and keeps the
 * soft keyboard up while the field has focus. Every edit goes straight to the KBInputListener as a
 * TextWatcher. An IME action reports the text as completed. Dismissing reports a null text with no
 * button press, unless a completion was already sent, which textCompleted tracks.
 */
package net.taldebex.nativekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KBDialog extends Dialog {

	private static final String TAG = "KBDialog";

	private final KBView inputView;
	private final KBInputListener listener;

	//onTextCompleted済みならdismiss時に未完了として通知しない
	private boolean textCompleted = false;

	public KBDialog(Context context, final KBInputListener listener, boolean isMultiLine) {
		super(context);
		// Window features must be requested before setContentView, so the content is set last.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		final Drawable bgColor = new ColorDrawable(Color.argb(200, 255, 255, 255));
		getWindow().setBackgroundDrawable(bgColor);

		this.listener = listener;
		this.inputView = new KBView(context);
		inputView.addTextChangedListener(listener);
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.setClickable(true);
		inputView.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		inputView.setTextColor(Color.BLACK);
		// This overrides the setSingleLine call in the KBView constructor; multi-line mode wraps
		// up to three lines.
		if (isMultiLine) {
			inputView.setSingleLine(false);
			inputView.setMaxLines(3);
		}
		else {
			inputView.setSingleLine();
			inputView.setMaxLines(1);
		}
		inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		RelativeLayout parent = new RelativeLayout(context);
		parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.LEFT_OF, 1057292290);
		parent.addView(inputView, lp);

		//API Level 11以降ではソフトウェアレイヤーで描画する
		if (Build.VERSION.SDK_INT >= 11) {
			parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		super.setContentView(parent);
	}

	public boolean isHideInput() { return mHideInput; }

	@Override
	public void show() {
		super.show();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputView.requestFocus();
		imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden while the field's window token is still valid. Unless an action
		// already completed the text, the listener then gets onTextCompleted(null, false), so
		// closing the dialog or pressing back reads as a cancel.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		inputView.clearFocus();
		inputView.setVisibility(View.INVISIBLE);
		Log.d(TAG, "dismiss()");

		if (!textCompleted) {
			listener.onTextCompleted(null, false);
		}
		super.dismiss();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	/**
	 * Sets the flag before forwarding, so the later dismiss() sends no second, cancelling report.
	 */
	private void onTextCompleted(String text, boolean isActionButtonPressed) {
		textCompleted = true;
		listener.onTextCompleted(text, isActionButtonPressed);
	}

	private class KBView extends EditText implements TextView.OnEditorActionListener {

		private long pressedEnterAt = 0;

		public KBView(Context context) {
			super(context);
			setOnEditorActionListener(this);
			setSingleLine();

			final Drawable drawable = context.getResources().getDrawable(R.drawable.edittext_selector);
			drawable.mutate();
			setBackground(drawable);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
			// Only key-down events count; a non-null up event returns false. For Done, Go, Next or
			// unspecified, a call within 100 ms of the last accepted one is dropped: after an
			// accepted call at 1000, a call at 1050 is ignored and one at 1100 completes again.
			// Returning true keeps the dialog open after completion.
			if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
				return false;
			}
			//100ms以内の連続した呼び出しは無視する
			if ((id == EditorInfo.IME_ACTION_DONE) || (id == EditorInfo.IME_ACTION_GO) || (id == EditorInfo.IME_ACTION_NEXT) || (id == EditorInfo.IME_ACTION_UNSPECIFIED)) {
				if (System.currentTimeMillis() - pressedEnterAt >= 100) {
					pressedEnterAt = System.currentTimeMillis();
					onTextCompleted(textView.getText().toString(), true);
				}
			}
			return true;
		}

		@Override
		public boolean onCheckIsTextEditor() {
			return true;
		}
	}

	/**
	 * if mHideInput is true, hide this box.
	 */
	private boolean mHideInput = false;
	/**
	 * INVISIBLE keeps the field's layout space; TouchKeyboard.getKeyboardHeight checks isHideInput
	 * to leave the dialog's height out.
	 */
	public void setHideInput(boolean isHide) {
		mHideInput = isHide;
		if (mHideInput) {
			inputView.setVisibility(View.INVISIBLE);
		}
		else {
			inputView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set text to a input box.
	 */
	public void setText(String text) {
		// This fires the TextWatcher, so the listener's copy of the text follows.
		inputView.setText(text);
	}

}
