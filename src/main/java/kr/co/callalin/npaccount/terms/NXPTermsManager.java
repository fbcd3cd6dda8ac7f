package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms flow of the service's terms API version (termsApiVer of the enter-toy answer): 2 uses
 * NXPTermsV2, any other NXPTermsV1.
 */
public class NXPTermsManager implements NXPTerms {

    private static NXPTermsManager instance;

    /**
     * Synchronized, so threads asking at the same time share the one instance.
     */
    public static synchronized NXPTermsManager getInstance() {
        if (instance == null) {
            instance = new NXPTermsManager();
        }
        return instance;
    }

    private NXPTermsManager() {
    }

    /**
     * A new flow object is made on every call from the version stored at that moment, so a change
     * of termsApiVer takes effect on the next call. Only 2 picks V2; any other value, including 0,
     * picks V1.
     */
    private NXPTerms terms() {
        return NXToyCommonPreferenceController.getInstance().getTermsApiVer() == 2 ? new NXPTermsV2() : new NXPTermsV1();
    }

    @Override
    public void getTermsList(NPListener listener) {
        terms().getTermsList(listener);
    }

    @Override
    public void showPreAgreement(Activity activity, NPListener listener) {
        terms().showPreAgreement(activity, listener);
    }

    @Override
    public void show(Activity activity, List<NXToyTerm> agreeTermsList, boolean isCancelConfirm, NPListener listener) {
        terms().show(activity, agreeTermsList, isCancelConfirm, listener);
    }

    @Override
    public void agree(Activity activity, List<NXToyTerm> agreeTermsList, NPListener listener) {
        terms().agree(activity, agreeTermsList, listener);
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termList, NPListener listener) {
        terms().agreeTermsWithoutUpdateToyToken(termList, listener);
    }

    /** The page of a term, on the service's page server. */
    public String getTermsDetailUrl(int termID) {
        // Example: termID 12 gives the page server's URL followed by "/terms/12".
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + "/terms/" + termID;
    }

    /** Opens the page of a term in the browser. */
    public void showTermsDetail(Activity activity, int termID) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTermsDetailUrl(termID))));
    }

    /**
     * The terms to send: those of agreeTermsList, each with the agreement state of the policy term
     * of the same id where there is one, then the policy terms agreeTermsList lacks.
     */
    public List<NXToyTerm> changeTermsAgreementStatus(List<NXToyTerm> agreeTermsList, List<NXToyTerm> policyTermsList) {
        List<NXToyTerm> terms = new ArrayList<>();
        // Matched terms are removed from this copy, so neither the caller's policy list nor the
        // one iterated below changes.
        List<NXToyTerm> policyTerms = new ArrayList<>(policyTermsList);
        for (NXToyTerm term : agreeTermsList) {
            for (NXToyTerm policyTerm : policyTermsList) {
                if (policyTerm.termID == term.termID) {
                    // This sets the caller's term object in place. If two policy terms share an
                    // id, the later one's state wins and both are dropped from the copy.
                    term.isAgree = policyTerm.isAgree;
                    policyTerms.remove(policyTerm);
                }
            }
            terms.add(term);
        }
        // The unmatched policy terms come last, in their own order. Example: agree ids [1, 2] and
        // policy ids [2, 3] give [1, 2 with the policy state, 3].
        terms.addAll(policyTerms);
        return terms;
    }
}
