/*
 * Runs the account terms flow in which term IDs drive the dialog and optional terms are split out
 * before agreeing. getTermsList fetches the server's terms list. showPreAgreement and show open
 * the same agreement dialog, one with no term IDs and one with the IDs of the given terms. agree
 * posts only the non-optional terms, then stores the returned token in the session; if an optional
 * term was found, it also updates the consignment policy state before reporting. Every server call
 * goes through the shared request postman and answers asynchronously through the caller's
 * listener.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV1 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        // Asks for the "app" terms and passes the result on unchanged, errors included; a null
        // listener just drops it.
        NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    @Override
    public void showPreAgreement(final Activity activity, final NPListener listener) {
        // Passes no term IDs and sets the save-terms-list flag, unlike show, which passes IDs and
        // sets the cancel-confirm flag instead.
        NXPAgreeTermsDialog dialogFragment = NXPAgreeTermsDialog.newInstance(activity, null);
        dialogFragment.setResultListener(listener);
        dialogFragment.setSaveTermsListFlag(true);
        dialogFragment.showDialog(activity, "NXPAgreeTermsDialog");
    }

    @Override
    public void show(final Activity activity, List<NXToyTerm> agreeTermsList, boolean isCancelConfirm, final NPListener listener) {
        // The dialog receives only termID values, not the term objects.
        ArrayList<Integer> termsIdList = new ArrayList<Integer>();
        for (NXToyTerm term : agreeTermsList) {
            termsIdList.add(term.termID);
        }
        NXPAgreeTermsDialog dialogFragment = NXPAgreeTermsDialog.newInstance(activity, termsIdList);
        dialogFragment.setResultListener(listener);
        dialogFragment.setIsCancelConfirmFlag(isCancelConfirm);
        dialogFragment.showDialog(activity, "NXPAgreeTermsDialog");
    }

    @Override
    public void agree(final Activity activity, List<NXToyTerm> agreeTermsList, final NPListener listener) {
        List<NXToyTerm> optionalTerms = new ArrayList();
        int optionalTermId = -1;
        for (NXToyTerm term : agreeTermsList) {
            // A term whose isOptional is not -1 is pulled out; optionalTermId keeps the last such
            // value, e.g. isOptional -1, 3, 5 gives two optional terms and an ID of 5.
            if (term.isOptional != -1) {
                ToyLog.d("optional terms:" + term);
                optionalTerms.add(term);
                optionalTermId = term.isOptional;
            }
        }
        if (optionalTerms.size() > 0) {
            ToyLog.d("before remove : " + agreeTermsList);
            // Removes the terms from the caller's own list, so the request below carries only the
            // remaining terms and the caller sees the shortened list.
            agreeTermsList.removeAll(optionalTerms);
            ToyLog.d("after remove : " + agreeTermsList);
        }

        NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(agreeTermsList);
        // Copied into a final local so the anonymous listener can capture it.
        final int finalOptionalTermId = optionalTermId;
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(result);
                    return;
                }

                // The cast relies on a successful response being an NXToyAgreeTermResult.
                NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult) result;
                NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                // The token is set in the session but the session is not saved here.
                sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
                if (finalOptionalTermId != -1) {
                    policyManager.setPersonalInformationConsingenmentState(activity, finalOptionalTermId, new NPListener() {
                        @Override
                        public void onResult(NXToyResult policyResult) {
                            // The caller receives the agree result, not policyResult, whatever the
                            // policy update returned.
                            listener.onResult(result);
                        }
                    });
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termList, NPListener listener) {
        // Only logs: the listener is never called.
        ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }
}
