package kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * A second-password screen's logic; NXPSecondPasswordDialog hands it its view.
 */
public interface NXPBasePresenter<V extends NXPBaseView> {
    /**
     * Stores the view and fills in its texts; the presenters here also register themselves with
     * it.
     */
    void setView(V view);

    void setActionListener(NXPActionListener listener);
}
