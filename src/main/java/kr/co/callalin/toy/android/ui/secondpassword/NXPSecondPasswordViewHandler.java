/*
 * Chooses which second-password screen to open from the stored state and from whether the caller
 * asked to verify or to set up, builds a matching presenter and view for it, and shows them
 * together in a dialog. Each presenter gets a listener bound to its own screen type, and that
 * listener either opens a follow-up screen or passes the result to the listener given to
 * doProcess. For example, a finished generation opens the pending-registration screen, a verify
 * reporting Reset opens the pending-reset screen, and a failed verify that leaves the account
 * Locked opens the locked screen. The activity, request type and state are fixed at construction
 * and shared by every screen in a chain.
 */
package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordLockPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordRegisterPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.pending.NXPSecondPasswordResetPendingPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.register.NXPSecondPasswordChangePasswordPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.register.NXPSecondPasswordGenerationPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.setting.NXPSecondPasswordSetupPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.verification.NXPSecondPasswordVerifyForJoinPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.presenter.verification.NXPSecondPasswordVerifyForUnregisterPresenter;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordPendingView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordRegisterView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordSetupView;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordVerifyView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordViewHandler {

    /**
     * Screen choices: each value maps to one presenter in createPresenter and one view in
     * createView. PENDING_RESET and SETUP_UNREGISTER_VERIFY are never picked by getViewType and
     * are reached only as follow-up screens from the action listener.
     */
    private static final int VIEW_TYPE_REGISTER_GENERATION = 0;
    private static final int VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY = 1;
    private static final int VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP = 2;
    private static final int VIEW_TYPE_PENDING_REGISTER = 3;
    private static final int VIEW_TYPE_PENDING_LOCKED = 4;
    private static final int VIEW_TYPE_PENDING_RESET = 5;
    private static final int VIEW_TYPE_VERIFY = 6;
    private static final int VIEW_TYPE_SETUP = 7;
    private static final int VIEW_TYPE_SETUP_UNREGISTER_VERIFY = 8;
    private static final int VIEW_TYPE_SETUP_CHANGE_PASSWORD = 9;

    /**
     * Any request type other than REQUEST_TYPE_VERIFY is treated as setup by both getRequestTag
     * and getViewType.
     */
    public static final int REQUEST_TYPE_VERIFY = 0;
    public static final int REQUEST_TYPE_SETUP = 1;

    private Activity activity;
    private int requestApiType;
    private NPListener resultListener;

    /**
     * Never updated here, so every dialog in a chain, follow-ups included, receives the value
     * passed to the constructor.
     */
    private NXPSecondPasswordState status;


    public NXPSecondPasswordViewHandler(Activity activity, int requestApiType, NXPSecondPasswordState status) {
        this.activity = activity;
        this.requestApiType = requestApiType;
        this.status = status;
    }


    /**
     * The listener is stored before the first dialog opens, so a result reported by any screen in
     * the chain can reach it.
     */
    public void doProcess(NPListener listener) {
        this.resultListener = listener;

        showSecondPasswordView(getViewType());
    }


    /**
     * Builds a fresh presenter and view on each call and shows a new dialog under the same tag. It
     * is used for the first screen and again for each follow-up screen chosen by the action
     * listener.
     */
    private void showSecondPasswordView(int viewType) {
        NXPBasePresenter presenter;
        NXPBaseView view;

        presenter = createPresenter(viewType);
        view = createView(viewType);

        NXPSecondPasswordDialog dialog = NXPSecondPasswordDialog.newInstance(activity, status.getValue());
        dialog.setPresenter(presenter);
        dialog.setView(view);

        dialog.show(activity.getFragmentManager(), "NXP2ndPasswordDialog");
    }


    /**
     * A null listener drops the result silently instead of throwing.
     */
    private void sendResult(NXToyResult result) {
        if(resultListener != null) {
            resultListener.onResult(result);
        }
    }

    /**
     * Maps the request type to a request tag; for example, REQUEST_TYPE_SETUP (1) gives the
     * SetupSecondPassword tag.
     */
    public int getRequestTag() {
        if(requestApiType == REQUEST_TYPE_VERIFY) {
            return NXToyRequestTag.VerifySecondPassword.getValue();
        } else {
            return NXToyRequestTag.SetupSecondPassword.getValue();
        }
    }

    /**
     * Starts from REGISTER_GENERATION, so Unregistered, and any state not matched below, opens the
     * generation screen. For example, Reset with REQUEST_TYPE_SETUP gives
     * REGISTER_CHANGE_PASSWORD_SETUP (2), and Registered with REQUEST_TYPE_VERIFY gives VERIFY
     * (6).
     */
    private int getViewType() {
        int viewType = VIEW_TYPE_REGISTER_GENERATION;

        if(status != NXPSecondPasswordState.Unregistered) {
            if(status == NXPSecondPasswordState.Processing) {
                viewType = VIEW_TYPE_PENDING_REGISTER;
            }
            else if(status == NXPSecondPasswordState.Locked) {
                viewType = VIEW_TYPE_PENDING_LOCKED;
            }
            else if (status == NXPSecondPasswordState.Reset) {
                if(requestApiType == REQUEST_TYPE_VERIFY) {
                    viewType = VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY;
                } else {
                    viewType = VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP;
                }
            }
            else if (status == NXPSecondPasswordState.Registered) {
                if(requestApiType == REQUEST_TYPE_VERIFY) {
                    viewType = VIEW_TYPE_VERIFY;
                } else {
                    viewType = VIEW_TYPE_SETUP;
                }
            }
        }

        return viewType;
    }


    /**
     * Some screen types share a presenter class, and the listener attached to it is bound to the
     * exact viewType. This lets onSuccess and onFail tell, for example, the verify and setup
     * variants of change-password apart. A type with no case gets a null presenter and no
     * listener.
     */
    private NXPBasePresenter createPresenter(int viewType) {
        NXPBasePresenter presenter = null;

        switch (viewType) {
            case VIEW_TYPE_REGISTER_GENERATION:
                presenter = new NXPSecondPasswordGenerationPresenter(activity);
                break;

            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                presenter = new NXPSecondPasswordChangePasswordPresenter(activity);
                break;

            case VIEW_TYPE_PENDING_REGISTER:
                presenter = new NXPSecondPasswordRegisterPendingPresenter(activity);
                break;

            case VIEW_TYPE_PENDING_LOCKED:
                presenter = new NXPSecondPasswordLockPendingPresenter(activity);
                break;

            case VIEW_TYPE_PENDING_RESET:
            // The reset-pending screen and SETUP_CHANGE_PASSWORD share this presenter and, in
            // createView, the pending view.
            case VIEW_TYPE_SETUP_CHANGE_PASSWORD:
                presenter = new NXPSecondPasswordResetPendingPresenter(activity);
                break;

            case VIEW_TYPE_VERIFY:
                presenter = new NXPSecondPasswordVerifyForJoinPresenter(activity);
                break;

            case VIEW_TYPE_SETUP:
                presenter = new NXPSecondPasswordSetupPresenter(activity);
                break;

            case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                presenter = new NXPSecondPasswordVerifyForUnregisterPresenter(activity);
                break;
        }

        if(presenter != null) {
            presenter.setActionListener(createActionListener(viewType));
        }

        return presenter;
    }


    /**
     * Pairs each screen type with one of four view classes. A type with no case returns null.
     */
    private NXPBaseView createView(int viewType) {
        NXPBaseView view = null;

        switch (viewType) {
            case VIEW_TYPE_REGISTER_GENERATION:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
            case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                view = (NXPBaseView) NXPSecondPasswordRegisterView.createView(activity);
                break;

            case VIEW_TYPE_PENDING_REGISTER:
            case VIEW_TYPE_PENDING_LOCKED:
            case VIEW_TYPE_PENDING_RESET:
            case VIEW_TYPE_SETUP_CHANGE_PASSWORD:
                view = (NXPBaseView) NXPSecondPasswordPendingView.createView(activity);
                break;

            case VIEW_TYPE_SETUP:
                view = (NXPBaseView) NXPSecondPasswordSetupView.createView(activity);
                break;

            case VIEW_TYPE_VERIFY:
            case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                view = (NXPBaseView) NXPSecondPasswordVerifyView.createView(activity);
                break;

        }

        return view;
    }


    /**
     * Captures viewType so that a result from a screen decides which screen comes next, or whether
     * the chain ends and reports back.
     */
    private NXPActionListener createActionListener(final int viewType) {
        return new NXPActionListener(){

            @Override
            public void onCancel(NXToyResult result) {
                sendResult(result);
            }

            @Override
            public void onSuccess(NXToyResult result) {
                // Assumes every presenter reports an NXToySecondPasswordResult; any other result
                // type makes this cast throw ClassCastException.
                NXToySecondPasswordResult nxToySecondPasswordResult = (NXToySecondPasswordResult) result;

                switch (viewType) {
                    case VIEW_TYPE_REGISTER_GENERATION:
                        // 비밀번호 생성 완료시...
                        showSecondPasswordView(VIEW_TYPE_PENDING_REGISTER);
                        break;

                    // Once the change-password step is done, the chain goes on to the screen
                    // matching the original request: verify here, setup in the next case.
                    case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_VERIFY:
                        showSecondPasswordView(VIEW_TYPE_VERIFY);
                        break;

                    case VIEW_TYPE_REGISTER_CHANGE_PASSWORD_SETUP:
                        // 재설정 완료시...
                        showSecondPasswordView(VIEW_TYPE_SETUP);
                        break;

                    // Compares the server-reported authStatus with the Reset value. A verify
                    // reporting Reset moves to the pending-reset screen instead of returning to
                    // the caller.
                    case VIEW_TYPE_VERIFY:
                        if (nxToySecondPasswordResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()){
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else {
                            sendResult(result);
                        }
                        break;

                    // On setup, Reset opens pending reset and Unregistered opens a verify step
                    // before unregistering. Any other authStatus ends the chain with the result.
                    case VIEW_TYPE_SETUP:
                        if (nxToySecondPasswordResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()){
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else if (nxToySecondPasswordResult.result.authStatus == NXPSecondPasswordState.Unregistered.getValue()){
                            showSecondPasswordView(VIEW_TYPE_SETUP_UNREGISTER_VERIFY);
                        } else {
                            sendResult(result);
                        }
                        break;

                    case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                        if (nxToySecondPasswordResult.result.authStatus == NXPSecondPasswordState.Reset.getValue()){
                            showSecondPasswordView(VIEW_TYPE_PENDING_RESET);
                        } else {
                            sendResult(result);
                        }
                        break;


                    default:
                        // 이외의 경우엔 그대로 result 전달.
                        sendResult(result);
                }
            }

            @Override
            public void onFail(NXToyResult result) {
                // Only the two verify screens check for a lock. A failure on every other screen
                // goes straight to the caller.
                NXToySecondPasswordResult nxToySecondPasswordResult = (NXToySecondPasswordResult) result;

                switch (viewType) {
                    case VIEW_TYPE_VERIFY:
                    case VIEW_TYPE_SETUP_UNREGISTER_VERIFY:
                        if(nxToySecondPasswordResult.result.authStatus == NXPSecondPasswordState.Locked.getValue()) {
                            // 비밀번호 인증 실패로 계정이 잠긴 상태...
                            showSecondPasswordView(VIEW_TYPE_PENDING_LOCKED);
                        }
                        else {
                            sendResult(result);
                        }
                        break;

                    default:
                        // 이외의 경우엔 그대로 result 전달.
                        sendResult(result);
                }

            }
        };
    }

}
