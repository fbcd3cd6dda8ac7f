/*
 * Shows a terms agreement screen in which every policy term must be ticked before the user can
 * accept. newInstance sets a theme from the host window. Callers then pass the lists with
 * setTermsList and a listener with setResultListener before showing the dialog. Each checkbox
 * click switches the matching policy term's isAgree between 1 and 2. Once all terms are 1, the
 * right button merges the two lists through the terms manager, sends them, and reports the result
 * to the listener before dismissing. The back button and the left button report a user-cancel
 * result instead.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAdInformationConsignmentDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementStateChangeListener, NXPTermsView.NXPTermsAgreementButtonClickListener, NXPTermsView.NXPTermsViewContentsButtonClickListener
{
    public final static String TAG = "NXPAdInformationConsignmentDialog";

    /**
     * Terms shown in the view and changed by checkbox clicks, where an isAgree of 1 means agreed;
     * it must be set through setTermsList before the view is built.
     */
    private List<NXToyTerm> policyTermsList;
    /**
     * Used only when the lists are merged at the right button.
     */
    private List<NXToyTerm> agreeTermsList;
    private NPListener resultListener;
    private NXToyLocaleManager localeManager;
    private NXPTermsManager termsManager;


    public static NXPAdInformationConsignmentDialog newInstance(Activity activity)
    {
        NXPAdInformationConsignmentDialog dialog = new NXPAdInformationConsignmentDialog();

        Bundle bundle = new Bundle();

        // Stores the chosen theme in the arguments, which are kept when the fragment is recreated.
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public View createView()
    {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        termsManager = NXPTermsManager.getInstance();

        // The view is given the policy list both as its display list and as its policy list.
        List<NXToyTerm> termsList = policyTermsList;

        View termView = View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        NXPTermsView nxpTermsView = (NXPTermsView)termView;
        // With the close button hidden, the dialog can only be left through its two buttons or the
        // back button.
        nxpTermsView.setCloseButtonVisibility(View.INVISIBLE);
        nxpTermsView.setTermsAgreementStateChangeListener(this);
        nxpTermsView.setTermsAgreementButtonClickListener(this);
        nxpTermsView.setTermsViewContentButtonClickListener(this);
        nxpTermsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        nxpTermsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        nxpTermsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        nxpTermsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        nxpTermsView.setLeftButtonEnabled(true);
        nxpTermsView.setTermsList(termsList, policyTermsList, NXToyLocaleManager.getInstance().getCountry());

        return termView;
    }


    @Override
    public void onBackPressed()
    {
        // Back is ignored while the agreement request is running, so a cancel is not reported
        // alongside the pending result.
        if(progressDialog != null && progressDialog.isShowing())
        {
            return;
        }

        // The cancel result uses LOGIN_USER_CANCELED together with the AgreeTerms tag, so the
        // listener can tell which request was abandoned.
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        result.errorText = localeManager.getString(R.string.npres_logincancel);
        result.errorDetail = localeManager.getString(R.string.npres_logincancel);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if(resultListener != null)
        {
            resultListener.onResult(result);
        }
        super.onBackPressed();
    }


    public void setResultListener(NPListener listener)
    {
        resultListener = listener;
    }


    public void setTermsList(List<NXToyTerm> agreeTermsList, List<NXToyTerm> policyTermsList)
    {
        this.agreeTermsList = agreeTermsList;
        this.policyTermsList = policyTermsList;
    }


    @Override
    public void onCheckBoxClick(NXToyTerm nxToyTerm, NXPTermsItem termsItem)
    {
        // The term is matched by termID. The new state is read from the clicked term but written
        // to the list entry. For example, an isAgree of 1 gives false, so the entry becomes 2 and
        // shows the disagreement drawable, while 0 or 2 becomes 1. If the view passes the same
        // object that is held in the list, each click flips it.
        for (NXToyTerm policyTerm : policyTermsList) {
            if (nxToyTerm.termID == policyTerm.termID) {
                int checkBoxBackgroundResourceId;

                boolean isAgree;

                isAgree = nxToyTerm.isAgree != 1;

                if (isAgree) {
                    checkBoxBackgroundResourceId = R.drawable.terms_agreement;
                } else {
                    checkBoxBackgroundResourceId = R.drawable.terms_disagreement;
                }

                policyTerm.isAgree = isAgree ? 1 : 2;

                termsItem.setCheckBoxBackgroundResource(checkBoxBackgroundResourceId);
                // Only the first entry with a matching termID is updated.
                break;
            }
        }
    }


    @Override
    public void onShowTerms(String termsUrl, int termType)
    {
        termsManager.showTermsDetail(getActivity(), termType);
    }


    @Override
    public void onRightButtonClick()
    {
        // Any term whose isAgree is not 1, including one never clicked, blocks sending and shows a
        // toast instead.
        for (NXToyTerm policyTerm : policyTermsList) {
            if (policyTerm.isAgree != 1) {
                ToyLog.d("Not Agree to all terms");
                NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
                return;
            }
        }

        progressDialog.show();

        // The merged list returned here is what gets sent to the server.
        final List<NXToyTerm> termsList = termsManager.changeTermsAgreementStatus(agreeTermsList, policyTermsList);

        termsManager.agreeTermsWithoutUpdateToyToken(termsList, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                // The callback hides the loading dialog, notifies the listener, and then
                // dismisses, which uses the delegate if one is set.
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                if(resultListener != null)
                {
                    resultListener.onResult(result);
                }
                dismiss();
            }
        });
    }


    @Override
    public void onLeftButtonClick()
    {
        // The left button acts like back, so it gives the same cancel result and is also ignored
        // while loading.
        onBackPressed();
    }
}
