/*
 * Holds one keyboard session for Unity code, which calls the synchronized static methods and polls
 * for the result. Dialog creation, dismissal and text changes are posted with runOnUiThread, so
 * open, close and setText take effect when that runnable runs. The dialog reports back through
 * this listener: onTextChanged keeps lastKnownInputText, and onTextCompleted sets
 * wasActionButtonPressed and finalText. A null inputDialog means no keyboard is open.
 */
package net.taldebex.nativekeyboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class TouchKeyboard implements KBInputListener {

	private static final String TAG = "TouchKeyboard";
	private static final TouchKeyboard instance = new TouchKeyboard();

	private KBDialog inputDialog = null;
	private String lastKnownInputText = "";
	private boolean wasActionButtonPressed = false;
	private String finalText = "";

	// Unity API (static)
	public synchronized static void open(boolean hideInput) {
		instance.doOpen(hideInput);
	}

	public synchronized static void close() {
		instance.doClose();
	}

	public synchronized static boolean isDone() {
		return instance.doIsDone();
	}

	public synchronized static boolean isCanceled() {
		return instance.doIsCanceled();
	}

	public synchronized static boolean isVisible() {
		return instance.doIsVisible();
	}

	public synchronized static String getText() {
		return instance.doGetText();
	}

	public synchronized static void setText(String text) {
		if (text == null) {
			text = "";
		}
		instance.doSetText(text);
	}

	public synchronized static String getFinalText() {
		return instance.finalText;
	}

	public synchronized static void clearFinalText() {
		instance.finalText = null;
	}

	public synchronized static void reset() {
		instance.doReset();
	}

	/**
	 * Adds the part of the Unity window hidden below the visible frame to the dialog's height when
	 * its field shows: a 1920 px decor view with a 1100 px visible frame and a 150 px dialog gives
	 * 820 + 150 = 970.
	 */
	public synchronized static int getKeyboardHeight() {
		final Activity unityActivity = UnityPlayer.currentActivity;
		final View contentView = unityActivity.getWindow().getDecorView();
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		int keyboardHeight = 0;
		if (instance.inputDialog != null && instance.inputDialog.isShowing() && instance.inputDialog.getWindow() !=  null && !instance.inputDialog.isHideInput()) {
			keyboardHeight += instance.inputDialog.getWindow().getDecorView().getHeight();
		}
		keyboardHeight += Math.round(contentView.getHeight() - r.height());
		return keyboardHeight;
	}

	// Unity API (instance)

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private void doOpen(final boolean hideInput) {
		Log.i(TAG, "doOpen()");

		// While a dialog is already showing, only its hide flag is updated and no new session
		// starts.
		if (doIsVisible() && inputDialog.isShowing()) {
			final KBDialog shownDialog = inputDialog;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shownDialog.setHideInput(hideInput);
				}
			});
			Log.e(TAG, "open() Already visible. Ignore.");
			return;
		}

		// Cleared on the calling thread so the previous session's button press and text do not
		// carry over.
		wasActionButtonPressed = false;
		lastKnownInputText = "";

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (doIsVisible()) {
					inputDialog.dismiss();
				}
				inputDialog = new KBDialog(getActivity(), TouchKeyboard.this, false);
				inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clears the field only if it still refers to this dialog, so a replaced
						// dialog dismissed above cannot clear its successor.
						if (inputDialog == dialog) {
							inputDialog = null;
						}
					}
				});
				inputDialog.show();
				if (inputDialog != null) {
					inputDialog.setHideInput(hideInput);
				}
			}
		});
	}

	private void doClose() {
		Log.i(TAG, "doClose()");
		if (inputDialog == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because the dialog may have been dismissed, for
				// example by back, after the call was posted; dismiss() reports a cancel unless
				// the text was completed.
				if (inputDialog != null) {
					inputDialog.dismiss();
				}
				inputDialog = null;
			}
		});
	}

	private boolean doIsVisible() {
		return (inputDialog != null);
	}

	/**
	 * No dialog and no button press gives done and canceled; an open dialog with an action pressed
	 * gives done only; an open dialog with no action yet gives neither.
	 */
	public boolean doIsDone() {
		return !doIsVisible() || wasActionButtonPressed;
	}

	public boolean doIsCanceled() {
		return doIsDone() && !wasActionButtonPressed;
	}

	public String doGetText() {
		return lastKnownInputText;
	}

	private void doSetText(final String text) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (inputDialog == null) {
					return;
				}
				inputDialog.setText(text);
			}
		});
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	/**
	 * Runs on the UI thread for each edit, so getText returns the latest text without touching the
	 * view.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		lastKnownInputText = charSequence.toString();
	}

	@Override
	public void onTextCompleted(final String inputText, boolean isActionButtonPressed) {
		wasActionButtonPressed = isActionButtonPressed;
		finalText = inputText;
	}

	private void doReset() {
		// The dialog's text is cleared later on the UI thread, and its onTextChanged then stores
		// an empty string again.
		doSetText("");
		wasActionButtonPressed = false;
		finalText = "";
		lastKnownInputText = "";
	}

	private TouchKeyboard() {
	}
}
