/*
 * Runs the account terms flow in which the dialog works on full term objects. showPreAgreement
 * builds on getTermsList and opens the terms dialog only when the server returns at least one
 * term; otherwise it answers at once with an empty list. The dialog is built on the UI thread
 * because the response arrives in a network callback. agree and agreeTermsWithoutUpdateToyToken
 * post different request types but, on success, both write the agreed list and the returned token
 * into the session and save it. agree also sets a phone-number flag keyed by the session's npsn.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsV2 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        // Asks for the "app" terms and forwards the result unchanged; a null listener drops it.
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
        // Reuses getTermsList, so fetch errors and the terms data both arrive in this callback.
        getTermsList(new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                // A non-success code is handed to the caller's listener as received.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(result);
                        return;
                    }
                }

                // The cast relies on a successful response being an NXToyTermsListResult.
                final NXToyTermsListResult termsListResult = (NXToyTermsListResult) result;
                // A null or empty terms list shows no UI. The caller gets a new NXToyTermResult
                // holding an empty list and the original request tag, so a reply with terms []
                // reaches the listener as terms [] without any dialog.
                if (termsListResult.result.terms == null || termsListResult.result.terms.isEmpty()) {
                    if (listener != null) {
                        NXToyTermResult termResult = new NXToyTermResult();
                        ArrayList<NXToyTerm> termList = new ArrayList<NXToyTerm>();
                        termResult.result.terms = termList;
                        termResult.requestTag = result.requestTag;
                        listener.onResult(termResult);
                    }
                    return;
                }

                // The dialog must be built on the UI thread, while this callback comes from the
                // request postman.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This passes true as the first flag and a fixed false as the third, where
                        // show passes false and the caller's isCancelConfirm.
                        NXPTermsDialog dialogFragment = NXPTermsDialog.newInstance(activity, true, false);
                        dialogFragment.setAgreeTermsList(termsListResult.result.terms);
                        dialogFragment.setResultListener(listener);
                        dialogFragment.showDialog(activity, "NXPTermsDialog");
                    }
                });
            }
        });
    }

    @Override
    public void show(final Activity activity, List<NXToyTerm> agreeTermsList, boolean isCancelConfirm, final NPListener listener) {
        NXPTermsDialog dialogFragment = NXPTermsDialog.newInstance(activity, false, isCancelConfirm);
        dialogFragment.setAgreeTermsList(agreeTermsList);
        dialogFragment.setResultListener(listener);
        dialogFragment.showDialog(activity, "NXPTermsDialog");
    }

    @Override
    public void agree(final Activity activity, final List<NXToyTerm> agreeTermsList, final NPListener listener) {
        // The list is sent as given; unlike the term-ID flow, optional terms are not filtered out.
        NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(agreeTermsList);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // The session holds the caller's list object as the login terms. The list and
                    // the token must be set before saveSession, or they would not be persisted.
                    sessionManager.getSession().setLoginTermsList(agreeTermsList);
                    sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                    sessionManager.saveSession();
                    // The npsn is read after the session update, so the flag is stored under the
                    // current session's key.
                    NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(NXToySessionManager.getInstance().getSession().getNpsn(), true);
                }
                // The listener gets the raw result on both success and failure.
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(final List<NXToyTerm> agreeTermsList, final NPListener listener) {
        // Uses a separate request type; on success the session is updated the same way as in
        // agree, but the phone-number flag is not set.
        NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(agreeTermsList);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The cast relies on a successful response being an
                    // NXPAgreeTermsWithoutUpdateToyTokenResult.
                    NXPAgreeTermsWithoutUpdateToyTokenResult agreeTermResult = (NXPAgreeTermsWithoutUpdateToyTokenResult) result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setLoginTermsList(agreeTermsList);
                    sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                    sessionManager.saveSession();
                }
                if (listener != null)
                    listener.onResult(result);
            }
        });
    }
}
