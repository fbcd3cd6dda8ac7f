/*
 * Base for full-screen dialog fragments that build no dialog when restored from saved state or
 * when the host activity is gone, finishing or destroyed, and then close themselves.
 * onCreateDialog keeps the application context and a loading dialog for subclasses. onCreateView
 * calls the subclass's createView only when a dialog exists, and onActivityCreated either
 * dismisses or runs the activityCreated hook. Helpers show and hide the loading dialog and run
 * work on the main thread, and dismiss goes to an optional delegate or else closes the fragment
 * allowing state loss.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

abstract public class NPDialogBase extends NXPDialogFragment
{
    public final static String TAG = "NPDialogBase";

    /**
     * When set, dismiss hands the call to this delegate instead of closing the fragment itself.
     */
    private NPDialogDismissDelegate dismissDelegate;
    /**
     * Created lazily by getMainLooperHandler and reused after that.
     */
    private Handler handler;
    protected Context applicationContext;
    /**
     * Created in onCreateDialog, so it stays null when that method bailed out; the progress
     * helpers check for this.
     */
    protected NPLoadingDialog progressDialog;


    /**
     * Called from onCreateView only when a dialog exists, so applicationContext and progressDialog
     * are already set when it runs.
     */
    abstract public View createView();

    /**
     * Runs only after onActivityCreated has confirmed a dialog exists; the default does nothing.
     */
    protected void activityCreated(){};


    public interface NPDialogDismissDelegate
    {
        void dismiss();
    }


    public void setDismissDelegate(NPDialogDismissDelegate dismissDelegate) {
        this.dismissDelegate = dismissDelegate;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ToyLog.d("onCreateDialog(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // A restored instance or a dying activity gets no dialog, so onCreateView later returns
        // null and onActivityCreated dismisses the fragment.
        if(savedInstanceState != null || isNotRunningActivity())
        {
            setShowsDialog(false);
            return null;
        }

        Activity activity = getActivity();
        applicationContext = activity.getApplicationContext();
        progressDialog = new NPLoadingDialog(activity);

        // The returned instance is not kept here.
        NPAccount.getInstance(activity);

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ToyLog.d("onCreateView(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // A null dialog means onCreateDialog bailed out, so no view is built and createView is
        // skipped.
        if(getDialog() == null)
        {
            return null;
        }

        return createView();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        if(dialog == null)
        {
            // This goes through the dismiss override below, so a delegate, if set, receives the
            // call instead.
            dismiss();
            return;
        }

        activityCreated();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();

        if(dialog != null)
        {
            Window window = dialog.getWindow();
            // Makes the dialog window fill the parent in both directions each time the fragment
            // starts.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Closes the dialog if the activity started finishing after the dialog was created.
        if(dialog != null && isNotRunningActivity())
        {
            dialog.dismiss();
        }
    }


    protected void showProgressDialog()
    {
        if(progressDialog == null)
        {
            ToyLog.d("progressDialog is null.");
            return;
        }

        // Only shows the dialog if it is not already showing, so repeated calls do not show it
        // twice.
        if(progressDialog.isShowing() == false)
        {
            progressDialog.show();
        }
    }


    protected void dismissProgressDialog()
    {
        if(progressDialog == null)
        {
            ToyLog.d("progressDialog is null.");
            return;
        }
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }


    protected boolean isShowingProgressDialog()
    {
        if(progressDialog == null)
        {
            return false;
        }

        return progressDialog.isShowing();
    }


    protected Handler getMainLooperHandler()
    {
        if(handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    protected void runOnUiThread(@NonNull Runnable runnable)
    {
        // On the main thread the runnable runs at once; otherwise it is posted and runs later,
        // after this method has returned.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            runnable.run();
        }
        else
        {
            getMainLooperHandler().post(runnable);
        }
    }


    protected boolean isNotRunningActivity()
    {
        Activity activity = getActivity();
        if(activity == null)
        {
            return true;
        }

        // isDestroyed exists only from API 17, so older versions can check only isFinishing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return (activity.isFinishing() || activity.isDestroyed());
        }
        else
        {
            return activity.isFinishing();
        }
    }


    protected boolean isRunningActivity()
    {
        return !isNotRunningActivity();
    }


    public static int getToyDefaultTheme(Activity activity)
    {
        int flags = activity.getWindow().getAttributes().flags;

        // Picks the full-screen theme when the host window has the full-screen flag, so the dialog
        // matches its host.
        if((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
        {
            return R.style.ToyDialogThemeFullScreen;
        }
        return R.style.ToyDialogTheme;
    }


    @Override
    public void dismiss()
    {
        if(dismissDelegate != null)
        {
            dismissDelegate.dismiss();
            return;
        }
        // Without a delegate the fragment closes itself, and allowing state loss avoids an
        // exception when this is called after the state was saved.
        super.dismissAllowingStateLoss();
    }
}
