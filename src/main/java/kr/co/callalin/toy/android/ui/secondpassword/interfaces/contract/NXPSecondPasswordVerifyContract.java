package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The screen that asks for the six-digit second password.
 */
public interface NXPSecondPasswordVerifyContract {

    interface View extends NXPBaseView {
        void setPresenter(Presenter presenter);

        /**
         * orientation is the current Configuration orientation; viewType is 0 for the default look
         * or 1 for the unregister screen's.
         */
        void setDefaultDisplayUI(int orientation, int viewType);

        void setTitle(String title);

        void setErrorText(String errorText);

        void setSubDescriptionText(String subDescriptionText);

        void setChangePasswordButtonText(String text);

        void showSoftKeyboard();

        void hideSoftKeyboard();

        /**
         * Clears the typed PIN after a wrong try, before the server's error text is shown.
         */
        void resetInputPassword();
    }

    interface Presenter extends NXPBasePresenter<View> {
        void showChangePasswordView();

        void onCancel();

        void onVerifySecondPassword(String password);
    }
}
