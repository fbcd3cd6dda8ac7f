package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordSetupContract;

/**
 * The settings of a registered second password: change it, remove it, or close.
 */
public class NXPSecondPasswordSetupView extends NXPLinearLayout implements NXPSecondPasswordSetupContract.View {

    private TextView titleTextView;
    private Button changePasswordButton;
    private Button unregisterButton;
    private NXPSecondPasswordSetupContract.Presenter setupPresenter;
    private NXPSecondPasswordDialog secondPasswordDialog;

    public NXPSecondPasswordSetupView(Context context) {
        super(context);
    }

    public NXPSecondPasswordSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordSetupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static View createView(Activity activity) {
        // Inflated with no parent, so the root's layout parameters come from wherever it is later
        // added.
        return View.inflate(activity, R.layout.nxp_second_password_setup_view, null);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        changePasswordButton = (Button) findViewById(R.id.nxp_second_password_setup_change_password);
        changePasswordButton.setOnClickListener(onClickListener);
        unregisterButton = (Button) findViewById(R.id.nxp_second_password_setup_unregister);
        unregisterButton.setOnClickListener(onClickListener);
        findViewById(R.id.closeBtn).setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all three buttons, chosen by view id; other ids do nothing.
     */
    private final NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.nxp_second_password_setup_change_password) {
                // setPresenter must have run before any click, or setupPresenter is null here.
                setupPresenter.onChangePassword();
            } else if (id == R.id.nxp_second_password_setup_unregister) {
                setupPresenter.onUnregister();
            } else if (id == R.id.closeBtn) {
                setupPresenter.onCancel();
            }
        }
    };

    @Override
    public void setPresenter(NXPSecondPasswordSetupContract.Presenter presenter) {
        setupPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setChangePasswordButtonText(String text) {
        changePasswordButton.setText(text);
    }

    @Override
    public void setUnregisterButtonText(String text) {
        unregisterButton.setText(text);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setFragment(Fragment fragment) {
        // Anything other than an NXPSecondPasswordDialog throws ClassCastException here.
        secondPasswordDialog = (NXPSecondPasswordDialog) fragment;
    }

    @Override
    public void onDismiss() {
        // setFragment must have run first, or secondPasswordDialog is null.
        secondPasswordDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back works like the close button: the presenter reports a cancel.
        setupPresenter.onCancel();
    }
}
