package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The screens that wait for the player's e-mail (registration, lock, reset).
 */
public interface NXPSecondPasswordPendingContract {

    interface View extends NXPBaseView {
        void setPresenter(Presenter presenter);

        void setTitle(String title);

        void setDescription(String description);

        void setEmailId(String emailId);

        void setCSButtonText(String text);
    }

    interface Presenter extends NXPBasePresenter<View> {
        void onSuccess(NXToyResult result);

        void onFail(NXToyResult result);

        /**
         * The message box gets its own listener for each of its two buttons.
         */
        void showMessageBox(String message, android.view.View.OnClickListener positiveListener, android.view.View.OnClickListener negativeListener);

        void showCS();

        void onResendEmail();

        /**
         * This is the address the screen is waiting on, and the view shows it through setEmailId.
         */
        String getEmailId();

        void onConfirm();

        void onCancel();
    }
}
