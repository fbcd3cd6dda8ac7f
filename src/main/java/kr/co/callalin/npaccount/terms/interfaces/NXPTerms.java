package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms flow of one version of the service's terms API.
 */
public interface NXPTerms {

    /**
     * Every method answers through its listener, never by a return value.
     */
    void getTermsList(NPListener listener);

    void showPreAgreement(Activity activity, NPListener listener);

    /**
     * isCancelConfirm asks for a confirmation before a cancel is answered, as NXPTermsDialog does.
     */
    void show(Activity activity, List<NXToyTerm> agreeTermsList, boolean isCancelConfirm, NPListener listener);

    void agree(Activity activity, List<NXToyTerm> agreeTermsList, NPListener listener);

    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termList, NPListener listener);
}
