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
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

/**
 * A screen that waits for the player's e-mail: what to do, the address, and the buttons to go on,
 * resend the mail, ask customer service or close.
 */
public class NXPSecondPasswordPendingView extends NXPLinearLayout implements NXPSecondPasswordPendingContract.View {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView emailTextView;
    private Button csButton;
    private NXPSecondPasswordPendingContract.Presenter pendingPresenter;
    private NXPSecondPasswordDialog secondPasswordDialog;

    public NXPSecondPasswordPendingView(Context context) {
        super(context);
    }

    public NXPSecondPasswordPendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordPendingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static View createView(Activity activity) {
        // Inflated with no parent, so the root's layout parameters come from wherever it is later
        // added.
        return View.inflate(activity, R.layout.nxp_second_password_pending_view, null);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.nxp_second_password_pending_description);
        emailTextView = (TextView) findViewById(R.id.nxp_second_password_pending_email);
        csButton = (Button) findViewById(R.id.nxp_second_password_pending_cs);
        csButton.setOnClickListener(onClickListener);
        findViewById(R.id.nxp_second_password_pending_confirm).setOnClickListener(onClickListener);
        findViewById(R.id.nxp_second_password_pending_resend).setOnClickListener(onClickListener);
        findViewById(R.id.closeBtn).setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all four buttons, chosen by view id; other ids do nothing.
     */
    private final NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.nxp_second_password_pending_confirm) {
                // setPresenter must have run before any click, or pendingPresenter is null here.
                pendingPresenter.onConfirm();
            } else if (id == R.id.nxp_second_password_pending_resend) {
                pendingPresenter.onResendEmail();
            } else if (id == R.id.nxp_second_password_pending_cs) {
                pendingPresenter.showCS();
            } else if (id == R.id.closeBtn) {
                pendingPresenter.onCancel();
            }
        }
    };

    @Override
    public void setPresenter(NXPSecondPasswordPendingContract.Presenter presenter) {
        pendingPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    @Override
    public void setEmailId(String emailId) {
        emailTextView.setText(emailId);
    }

    @Override
    public void setCSButtonText(String text) {
        csButton.setText(text);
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
        pendingPresenter.onCancel();
    }
}
