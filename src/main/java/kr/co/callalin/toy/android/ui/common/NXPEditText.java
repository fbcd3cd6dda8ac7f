/*
 * An EditText that reports its text changes to one NXPTextWatcher, passing itself as the view so
 * one watcher can serve several fields. The relay is registered in onFinishInflate, so it runs for
 * instances inflated from layout XML. The watcher may be set or replaced at any time, since each
 * callback checks it for null.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class NXPEditText extends EditText implements TextWatcher {
	public interface NXPTextWatcher {
		void onTextChanged(View view, CharSequence s, int start, int before, int count);

		void beforeTextChanged(View view, CharSequence s, int start, int count, int after);

		void afterTextChanged(View view, Editable s);
	}

	private NXPTextWatcher textWatcher;

	public NXPEditText(Context context) {
		super(context);
	}

	public NXPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public NXPEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Before and after events go through this class's own TextWatcher methods, while change
		// events call the watcher directly, because onTextChanged here is the TextView hook and
		// not the watcher method.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textWatcher != null)
					textWatcher.onTextChanged(NXPEditText.this, s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				NXPEditText.this.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				NXPEditText.this.afterTextChanged(s);
			}
		});
	}

	public void setTextWatcher(NXPTextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	/**
	 * This is TextView's own change hook, distinct from the TextWatcher callback, and it only
	 * passes through to super.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (textWatcher != null)
			textWatcher.beforeTextChanged(this, s, start, count, after);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (textWatcher != null)
			textWatcher.afterTextChanged(this, s);
	}
}
