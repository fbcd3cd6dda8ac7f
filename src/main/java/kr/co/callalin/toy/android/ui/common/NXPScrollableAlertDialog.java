/*
 * Wraps an inflated scrollable alert view in an AlertDialog and forwards title, header, message,
 * footer, button text, scrolling and height settings to that view. The view is built in the
 * constructor, so every setter works before show; onCreate only attaches the view as content and
 * installs the cancel forwarder. Each button click calls the caller's listener first and then
 * dismisses the dialog. Builder collects values into DialogParams and applies them in create,
 * using a localized confirm label when no positive text is given.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPScrollableAlertView;

/**
 * Subclasses can replace the content view by overriding createAlertView, and can make Builder
 * produce their own type through createDialog.
 */
public class NXPScrollableAlertDialog extends AlertDialog
{
    /**
     * Kept here instead of on the framework dialog. The forwarder installed in onCreate reads this
     * field when a cancel happens, so a later setOnCancelListener call still takes effect.
     */
    protected DialogInterface.OnCancelListener cancelListener;
    /**
     * Read by the view's button listener at click time, so it can be set or replaced after
     * creation. When it is null, a click only dismisses.
     */
    protected View.OnClickListener positiveBtnClickListener;
    protected View.OnClickListener negativeBtnClickListener;

    /**
     * Assigned once in the constructor from createAlertView. The null checks in the setters matter
     * only if an override returns null.
     */
    protected NXPAlertViewBase alertView;

    protected NXPScrollableAlertDialog(Context context)
    {
        super(context, R.style.ToyDialogTheme);
        alertView = createAlertView(context);
    }

    protected NXPScrollableAlertDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        alertView = createAlertView(getContext());
    }

    protected NXPAlertViewBase createAlertView(Context context)
    {
        // The cast requires the layout's root to be an NXPScrollableAlertView; any other root
        // throws ClassCastException here.
        NXPScrollableAlertView view = (NXPScrollableAlertView)View.inflate(context, R.layout.nxp_scrollable_alret_dialog_view, null);

        // SetListener.
        view.setPositiveButtonClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                if (positiveBtnClickListener != null)
                    positiveBtnClickListener.onClick(v);      // Callback Function

                // Runs after the callback, so the caller's handler still sees the dialog showing,
                // and no listener has to close the dialog itself.
                dismiss();      // Must Call dismiss 
            }
        });

        view.setNegativeButtonClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                if (negativeBtnClickListener != null)
                    negativeBtnClickListener.onClick(v);    // Callback Function

                dismiss();      // Must Call dismiss
            }
        });

        return view;
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // alertView was built in the constructor, so text set before show is already in the view
        // when it becomes content.
        setContentView(alertView);

        // Calls super because this class's own setOnCancelListener only stores the listener; the
        // framework invokes this forwarder instead.
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null)
                    cancelListener.onCancel(dialog);
            }
        });
	}
	
	/**
	 * Goes straight to the view. NXPScrollableAlertView hides the title and its separator when
	 * NXStringUtil.isNotNull rejects the text.
	 */
	public void setTitle(String title)
	{
        if (alertView != null) {
            alertView.setTitle(title);
        }
	}
	
	public void setHeader(String headerMsg)
	{
        if (alertView != null)
            alertView.setHeader(headerMsg);
	}
	
	public void setMessage(String message)
	{
        if (alertView != null)
            alertView.setMessage(message);
	}
	
	public void setFooter(String footerMsg)
	{
        if (alertView != null)
		    alertView.setFooter(footerMsg);
	}
	
	public void setNegativeButtonText(String text)
	{
        if (alertView != null)
            alertView.setNegativeButtonText(text);
	}
	
	public void setNegativeButtonClickListener(View.OnClickListener listener)
	{
        negativeBtnClickListener = listener;
	}
	
	public void setPositiveButtonText(String text)
	{
        if (alertView != null)
            alertView.setPositiveButtonText(text);
	}
	
	public void setPositiveButtonClickListener(View.OnClickListener listener)
	{
        positiveBtnClickListener = listener;
    }
	
	public void setScrollable(boolean enable)
	{
        if (alertView != null)
            alertView.setScrollable(enable);
	}
	
	/**
	 * The value goes to setMessageMaxHeight, which converts it with NXGraphicUtil.dipToPix and
	 * caps the message area only when the measured text is taller.
	 */
	public void setMaxHeight(int maxHeight)
	{
        if (alertView != null)
            alertView.setMessageMaxHeight(maxHeight);
	}
	
	/**
	 * Deliberately only records the listener, which the forwarder from onCreate then calls.
	 * Passing null silences cancel callbacks without removing the forwarder.
	 */
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener cancel)
	{
        cancelListener = cancel;
    }
	
	public static class Builder
	{
        /**
         * Fields in DialogParams that are never set stay null, and create leaves the dialog's
         * defaults alone for them.
         */
        protected DialogParams p;
        protected Context context;

		public Builder(Context context)
		{
            p = new DialogParams();
            this.context = context;
        }

        public Builder setTitle(String title)
        {
            p.title = title;
            return this;
        }

        public Builder setHeader(String header)
        {
            p.header = header;
            return this;
        }

        public Builder setMessage(String message)
        {
            p.message = message;
            return this;
        }

        public Builder setFooter(String footer)
        {
            p.footer = footer;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener)
        {
            p.cancelListener = cancelListener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener l)
        {
            p.negativeButtonText = text;
            p.negativeBtnClickListener = l;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener l)
        {
            p.positiveButtonText = text;
            p.positiveBtnClickListener = l;
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            p.cancelable = cancelable;
            return this;
        }

        public Builder setScrollable(boolean scrollable)
        {
            p.scrollable = scrollable;
            return this;
        }

        public Builder setMaxHeight(int maxHeight)
        {
            p.maxHeight = maxHeight;
            return this;
        }

	    /**
	     * Hook for subclasses to return their own dialog type; create applies the same parameters
	     * to whatever this returns.
	     */
	    protected NXPScrollableAlertDialog createDialog()
        {
            return new NXPScrollableAlertDialog(context);
        }

        public NXPScrollableAlertDialog create()
        {
            final NXPScrollableAlertDialog dialog = createDialog();

            if(p.title != null)
                dialog.setTitle(p.title);

            // Applied only when setCancelable was called; otherwise the framework default stays.
            if(p.cancelable != null)
                dialog.setCancelable(p.cancelable);

            if(p.scrollable != null)
            	dialog.setScrollable(p.scrollable);

            // The positive button always gets a label: the caller's text, or the localized confirm
            // string when NXStringUtil.isNotNull rejects that text.
            if(NXStringUtil.isNotNull(p.positiveButtonText))
            	dialog.setPositiveButtonText(p.positiveButtonText);
            else
            	dialog.setPositiveButtonText(NXToyLocaleManager.getInstance(context).getString(R.string.confirm));

            // There is no default negative label. Skipping this call leaves the negative button as
            // the layout defines it, because the view shows it only when given text.
            if(NXStringUtil.isNotNull(p.negativeButtonText))
            	dialog.setNegativeButtonText(p.negativeButtonText);

            if(NXStringUtil.isNotNull(p.header))
            	dialog.setHeader(p.header);

            if(NXStringUtil.isNotNull(p.footer))
            	dialog.setFooter(p.footer);

            // Passed even when null, so the contents text is always replaced.
            dialog.setMessage(p.message);

            if(p.maxHeight != null)
            	dialog.setMaxHeight(p.maxHeight);

            // Set without any check, so null values clear earlier listeners and leave the buttons
            // only dismissing.
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
            dialog.setOnCancelListener(p.cancelListener);
            // Touching outside never closes dialogs built here, whatever setCancelable was given.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public NXPScrollableAlertDialog show()
        {
        	NXPScrollableAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The Boolean and Integer fields stay null until the matching Builder setter runs, which lets
     * create tell unset apart from false or zero.
     */
    protected static class DialogParams
    {
        String title;
        Boolean cancelable;
        Boolean scrollable;

        String positiveButtonText;
        String negativeButtonText;

        String header;
        String message;
        String footer;

        View.OnClickListener negativeBtnClickListener;
        View.OnClickListener positiveBtnClickListener;
        OnCancelListener cancelListener;

        Integer maxHeight;
    }

}
