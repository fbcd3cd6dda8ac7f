package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The screen that sets a second password (a new one, or a new one after a reset).
 */
public interface NXPSecondPasswordRegisterContract {

    interface View extends NXPBaseView {
        void setPresenter(Presenter presenter);

        void setTitle(String title);

        void setConfirmButtonText(String text);

        void setConfirmButtonEnabled(boolean isEnabled);

        /**
         * Agreement to the terms is shown by the view and set by the presenter.
         */
        void setTermsAgreementStatus(boolean isAgreed);

        void setEmailTextEditable(boolean isEditable);

        void setTermsLayoutVisibility(int visibility);

        void setTermsTitle(String title);

        void setEmailId(String emailId);

        void setEmailInputEditTextHint(String hint);

        void setPasswordInputEditTextHint(String hint);

        void setConfirmPasswordInputEditTextHint(String hint);

        void setEmailInvalidErrorMessage(String errorMessage);

        void setPasswordInvalidErrorMessage(String errorMessage);
    }

    interface Presenter extends NXPBasePresenter<View> {
        /**
         * The password comes twice, once from each field, along with the email that was typed.
         */
        void onRegisterSecondPassword(String email, String password, String confirmPassword);

        void showTerms();

        void onCancel();
    }
}
