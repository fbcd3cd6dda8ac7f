package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms screen: the user ticks the terms and agrees. Every required term must be ticked. A
 * pre-agreement (before signing in) answers the ticked terms as an NXToyTermResult; otherwise the
 * ticked terms are sent (NXPTermsManager.agree) and the server's result answered. Disagreeing,
 * back and close answer LOGIN_USER_CANCELED, after a confirmation when cancel confirmation is on.
 */
public class NXPTermsDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener,
        NXPTermsView.NXPTermsAgreementButtonClickListener, NXPTermsView.NXPTermsViewContentsButtonClickListener {

    /**
     * Argument keys, package-visible so NXPAgreeTermsDialog can change the flags after creation.
     */
    static final String IS_PRE_AGREEMENT = "isPreAgreement";
    static final String IS_CANCEL_CONFIRM = "isCancelConfirm";

    protected List<NXToyTerm> agreeTermsList;
    protected NPListener resultListener;
    protected NXPTermsView termsView;
    protected NXToyLocaleManager localeManager;

    public static NXPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isCancelConfirm) {
        NXPTermsDialog dialog = new NXPTermsDialog();
        dialog.setArguments(arguments(activity, isPreAgreement, isCancelConfirm));
        return dialog;
    }

    static Bundle arguments(Activity activity, boolean isPreAgreement, boolean isCancelConfirm) {
        Bundle bundle = new Bundle();
        // The dialog's theme travels in its arguments with the two flags.
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putBoolean(IS_PRE_AGREEMENT, isPreAgreement);
        bundle.putBoolean(IS_CANCEL_CONFIRM, isCancelConfirm);
        return bundle;
    }

    public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
        this.agreeTermsList = agreeTermsList;
    }

    public void setResultListener(NPListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View createView() {
        // Set here and used by back, cancel and agree, which therefore need the view to have been
        // created.
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        termsView = (NXPTermsView) View.inflate(getActivity(), R.layout.nxp_terms_view, null);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        // May still be null here. NXPAgreeTermsDialog fills the list once its fetch answers.
        if (agreeTermsList != null) {
            termsView.setTermsList(agreeTermsList, null, localeManager.getCountry());
        }
        return termsView;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm nxToyTerm, NXPTermsItem termsItem) {
        // isAgree 1 means agreed and 2 not. Any other value, such as 0, becomes 1 on the first
        // tap.
        nxToyTerm.isAgree = nxToyTerm.isAgree == 1 ? 2 : 1;
        termsItem.setCheckBoxBackgroundResource(nxToyTerm.isAgree == 1 ? R.drawable.terms_agreement : R.drawable.terms_disagreement);
    }

    @Override
    public void onShowTerms(String termsUrl, int termType) {
        NXPTermsManager.getInstance().showTermsDetail(getActivity(), termType);
    }

    @Override
    public void onRightButtonClick() {
        // With no list yet, agreeing does nothing.
        if (agreeTermsList == null) {
            return;
        }
        List<NXToyTerm> agreedTerms = new ArrayList<>();
        for (NXToyTerm term : agreeTermsList) {
            // isOptional -1 marks a required term. The first unticked one stops the whole
            // agreement, and nothing is sent.
            if (term.isOptional == -1 && term.isAgree != 1) {
                NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
                return;
            }
            // Only ticked terms are sent. Unticked optional terms are left out, not sent as
            // refused.
            if (term.isAgree == 1) {
                agreedTerms.add(term);
            }
        }

        if (getArguments().getBoolean(IS_PRE_AGREEMENT)) {
            // Runs before finish, so the subclass saves the session before the listener hears of
            // it.
            onPreAgreed(agreedTerms);
            NXToyTermResult result = new NXToyTermResult();
            result.result.terms = agreedTerms;
            // The AgreeTerms tag marks this as the terms answer, the same tag a cancel carries.
            result.requestTag = NXToyRequestTag.AgreeTerms.getValue();
            finish(result);
            return;
        }

        // While this shows, onBackPressed returns at once, so a cancel cannot answer ahead of the
        // server.
        showProgressDialog();
        NXPTermsManager.getInstance().agree(getActivity(), agreedTerms, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                finish(result);
            }
        });
    }

    /** The user agreed to these terms before signing in. */
    protected void onPreAgreed(List<NXToyTerm> agreedTerms) {
    }

    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        // Without cancel confirmation, back, close and disagree cancel at once.
        if (!getArguments().getBoolean(IS_CANCEL_CONFIRM)) {
            cancel();
            return;
        }
        // The negative button has no listener, so it only closes the alert and the terms stay
        // open.
        new NXPAlertDialog.Builder(getActivity())
                .setMessage(localeManager.getString(R.string.npterms_cancel_confirm))
                .setNegativeButton(localeManager.getString(R.string.npres_cancel), null)
                .setPositiveButton(localeManager.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                })
                .show();
    }

    private void cancel() {
        String message = localeManager.getString(R.string.npres_logincancel);
        // The same message serves as both text and detail.
        finish(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message, NXToyRequestTag.AgreeTerms.getValue()));
    }

    protected void finish(NXToyResult result) {
        // Clearing the listener first means later finish calls answer nothing. The dialog answers
        // at most once per listener set.
        NPListener listener = resultListener;
        resultListener = null;
        // The dialog is dismissed before the listener runs.
        dismiss();
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
