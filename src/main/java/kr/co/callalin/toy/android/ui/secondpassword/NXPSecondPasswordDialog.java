package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * Shows one second-password screen: joins the screen's presenter and view, and passes the back key
 * to the view.
 */
public class NXPSecondPasswordDialog extends NXPDialogFragment {

    public static final String KEY_STATE = "secondPasswordState";

    /**
     * The caller sets both of these after newInstance, and they are not kept in the arguments.
     */
    private NXPBasePresenter presenter;
    private NXPBaseView view;

    public static NXPSecondPasswordDialog newInstance(Activity activity, int state) {
        NXPSecondPasswordDialog dialog = new NXPSecondPasswordDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putInt(KEY_STATE, state);
        dialog.setArguments(args);
        return dialog;
    }

    public void setPresenter(NXPBasePresenter presenter) {
        this.presenter = presenter;
    }

    public void setView(NXPBaseView view) {
        this.view = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A screen restored by the system has lost its presenter and its caller: it closes.
        if (presenter == null || view == null) {
            dismissAllowingStateLoss();
            return null;
        }
        view.setFragment(this);
        presenter.setView(view);
        return view.getView();
    }

    @Override
    public void onBackPressed() {
        // Without a view, the default back handling applies.
        if (view != null) {
            view.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss allows state loss, so closing after the state is saved does not throw.
        dismissAllowingStateLoss();
    }
}
