package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms screen of terms by id: it lists the service's terms (all of them when no ids are
 * given) and then works as NXPTermsDialog. With the save flag it is a pre-agreement whose agreed
 * terms the session keeps for the sign-in.
 */
public class NXPAgreeTermsDialog extends NXPTermsDialog {

    private ArrayList<Integer> termIds;

    public static NXPAgreeTermsDialog newInstance(Activity activity, ArrayList<Integer> termIds) {
        NXPAgreeTermsDialog dialog = new NXPAgreeTermsDialog();
        dialog.setArguments(arguments(activity, false, false));
        // Null termIds means every term the service lists is shown.
        dialog.termIds = termIds;
        return dialog;
    }

    public void setSaveTermsListFlag(boolean save) {
        // The flag is read from the arguments when the user agrees, so it applies if set before
        // then.
        getArguments().putBoolean(IS_PRE_AGREEMENT, save);
    }

    public void setIsCancelConfirmFlag(boolean isCancelConfirm) {
        getArguments().putBoolean(IS_CANCEL_CONFIRM, isCancelConfirm);
    }

    @Override
    protected void activityCreated() {
        // The progress dialog blocks back presses until the list arrives.
        showProgressDialog();
        NXPTermsManager.getInstance().getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                // A failed fetch is answered as is and the dialog closes.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    finish(result);
                    return;
                }
                List<NXToyTerm> terms = new ArrayList<>();
                List<NXToyTerm> listed = ((NXToyTermsListResult) result).result.terms;
                // A null list counts as empty, which leaves nothing to tick.
                for (NXToyTerm term : listed != null ? listed : new ArrayList<NXToyTerm>()) {
                    // term.termID is boxed, so contains compares by value. The server's order is
                    // kept, and ids it does not list are skipped.
                    if (termIds == null || termIds.contains(term.termID)) {
                        terms.add(term);
                    }
                }
                // The agree button checks the same objects the view shows, so ticks made in the
                // view count.
                setAgreeTermsList(terms);
                termsView.setTermsList(terms, null, localeManager.getCountry());
            }
        });
    }

    @Override
    protected void onPreAgreed(List<NXToyTerm> agreedTerms) {
        // Saved so the pre-agreed terms outlast this screen until the sign-in reads them.
        NXToySessionManager.getInstance().getSession().setLoginTermsList(agreedTerms);
        NXToySessionManager.getInstance().saveSession();
    }
}
