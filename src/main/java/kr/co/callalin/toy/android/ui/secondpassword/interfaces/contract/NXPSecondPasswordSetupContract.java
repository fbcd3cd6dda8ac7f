package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The settings of a registered second password: change it, or remove it.
 */
public interface NXPSecondPasswordSetupContract {

    interface View extends NXPBaseView {
        void setPresenter(Presenter presenter);

        void setTitle(String title);

        void setChangePasswordButtonText(String text);

        void setUnregisterButtonText(String text);
    }

    /**
     * There are three choices here: change the password, remove it, or leave without doing either.
     */
    interface Presenter extends NXPBasePresenter<View> {
        void onChangePassword();

        void onUnregister();

        void onCancel();
    }
}
