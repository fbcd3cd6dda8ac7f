/*
 * Shows alerts built on an inflated NXPAlertView instead of AlertDialog's own layout. The Builder
 * stores the title, message, button texts and listeners in DialogParams, and create applies them
 * to a fresh dialog; a button click runs the stored listener and then dismisses. Cancel handling
 * goes through a field, because the public setOnCancelListener only stores the listener and
 * onCreate installs the real one. The static show joins localized string resources into one
 * message.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPAlertView;

public class NXPAlertDialog extends AlertDialog {

	/**
	 * Created in the constructor, so the setters can write text into it before the dialog is
	 * shown.
	 */
	protected NXPAlertViewBase alertView;

	protected View.OnClickListener positiveBtnClickListener;
	protected View.OnClickListener negativeBtnClickListener;
	protected DialogInterface.OnCancelListener cancelListener;

	protected static class DialogParams {
		String title, message, negativeButtonText, positiveButtonText;
		View.OnClickListener negativeBtnClickListener, positiveBtnClickListener;
		DialogInterface.OnCancelListener cancelListener;
		Boolean cancelable;
		boolean hideSoftNavigation;
	}

	protected NXPAlertDialog(Context context) {
		super(context, R.style.ToyDialogTheme);
		alertView = createAlertView(context);
	}

	protected NXPAlertDialog(Context context, int theme) {
		super(context, theme);
		alertView = createAlertView(getContext());
	}

	/**
	 * Overridable so subclasses can supply another alert view; the default casts the inflated
	 * layout root to NXPAlertView.
	 */
	protected NXPAlertViewBase createAlertView(Context context){
		NXPAlertView alertView = (NXPAlertView)View.inflate(context, R.layout.nxp_alert_dialog_view, null);
		alertView.setPositiveButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				// Listeners are read at click time, so ones set after this method still apply;
				// either button dismisses the dialog even when no listener is set.
				if(positiveBtnClickListener != null) positiveBtnClickListener.onClick(v);
				dismiss();
			}
		});
		alertView.setNegativeButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				if(negativeBtnClickListener != null){
					negativeBtnClickListener.onClick(v);
				}
				dismiss();
			}
		});
		return alertView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is attached only here, but text set earlier was already written into it.
		setContentView(alertView);

		// super is called directly because this class's setOnCancelListener override only stores
		// the listener; the forwarder reads the field on each cancel, so a listener set later
		// still takes effect.
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(cancelListener != null) cancelListener.onCancel(dialog);
			}
		});
	}

	public void setTitle(String text){
		if(alertView != null){
			alertView.setTitle(text);
		}
	}

	public void setMessage(String text){
		if(alertView != null){
			alertView.setMessage(text);
		}
	}

	public void setNegativeButtonText(String text){
		if(alertView != null){
			alertView.setNegativeButtonText(text);
		}
	}

	public void setNegativeButtonClickListener(View.OnClickListener clickListener){
		negativeBtnClickListener = clickListener;
	}

	public void setPositiveButtonText(String text){
		if(alertView != null){
			alertView.setPositiveButtonText(text);
		}
	}

	public void setPositiveButtonClickListener(View.OnClickListener clickListener){
		positiveBtnClickListener = clickListener;
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener){
		cancelListener = listener;
	}

	/**
	 * Shows an alert of a title and paragraphs given as string ids, in the SDK's locale.
	 */
	public static NXPAlertDialog show(Activity activity, int titleResId, List<Integer> messageResIds, View.OnClickListener positiveBtnClickListener) {
		return show(activity, titleResId, messageResIds, null, positiveBtnClickListener);
	}

	public static NXPAlertDialog show(Activity activity, int titleResId, List<Integer> messageResIds, DialogInterface.OnCancelListener cancelListener, View.OnClickListener positiveBtnClickListener) {
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
		StringBuilder message = new StringBuilder();
		// Paragraphs are separated by a blank line: ids for "A" and "B" give "A\n\nB", and an
		// empty list gives an empty message.
		for (int messageResId : messageResIds) {
			message.append(message.length() > 0 ? "\n\n" : "").append(localeManager.getString(messageResId));
		}
		// A null positive text makes create fall back to the localized confirm label.
		return new Builder(activity).setTitle(localeManager.getString(titleResId)).setMessage(message.toString())
				.setPositiveButton(null, positiveBtnClickListener).setOnCancelListener(cancelListener).show();
	}

	public static class Builder {
		/**
		 * cancelable is a Boolean so that null can mean not set, leaving the dialog's default in
		 * place.
		 */
		protected DialogParams p = new DialogParams();

		protected Context context;

		public Builder(Context context) {
			this.context = context;
		}
		public Builder setTitle(String titleText){
			p.title = titleText;
			return this;
		}
		public Builder setMessage(String messageText){
			p.message = messageText;
			return this;
		}
		public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener){
			p.cancelListener = cancelListener;
			return this;
		}
		public Builder setNegativeButton(String text, View.OnClickListener onClickListener){
			p.negativeButtonText = text;
			p.negativeBtnClickListener = onClickListener;
			return this;
		}
		public Builder setPositiveButton(String text, View.OnClickListener onClickListener){
			p.positiveButtonText = text;
			p.positiveBtnClickListener = onClickListener;
			return this;
		}
		/**
		 * Keeps the system navigation bar hidden while the alert shows, as in an immersive game.
		 */
		public Builder hideSoftNavigation(){
			p.hideSoftNavigation = true;
			return this;
		}
		public Builder setCancelable(boolean cancelable){
			p.cancelable = cancelable;
			return this;
		}

		/**
		 * Subclass builders can override this to return a subclass dialog, which create then
		 * fills.
		 */
		protected NXPAlertDialog createDialog(){
			return new NXPAlertDialog(context);
		}

		public NXPAlertDialog create() {
			NXPAlertDialog dialog = createDialog();

			if(p.title != null) dialog.setTitle(p.title);
			
			if(p.cancelable != null)
				dialog.setCancelable(p.cancelable);

			// Without positive text the button uses the localized confirm string; without negative
			// text the negative button text is left untouched.
			if(NXStringUtil.isNotNull(p.positiveButtonText)){
				dialog.setPositiveButtonText(p.positiveButtonText);
			}else{
				dialog.setPositiveButtonText(NXToyLocaleManager.getInstance(context).getString(R.string.confirm));
			}
			if(NXStringUtil.isNotNull(p.negativeButtonText)){
				dialog.setNegativeButtonText(p.negativeButtonText);
			}
			dialog.setMessage(p.message);
			dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
			dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
			dialog.setOnCancelListener(p.cancelListener);
			// Outside taps never cancel, whatever setCancelable chose; the back key still follows
			// the cancelable setting.
			dialog.setCanceledOnTouchOutside(false);
			// The flags are set on the decor view before show, and only when the dialog has a
			// window.
			if(p.hideSoftNavigation && dialog.getWindow() != null){
				dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			return dialog;
		}
		public NXPAlertDialog show(){
			final NXPAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
