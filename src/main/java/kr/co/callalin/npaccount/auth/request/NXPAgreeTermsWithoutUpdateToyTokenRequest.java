package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * The signed-in user agrees to terms and keeps the npToken.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyAgreeTermsRequest {

    public static final String PATH = "/sdk/agreeTermsWithoutUpdateToyToken";

    /**
     * The protected parent constructor sets path, crypto, header and body but no result class, so
     * the next line must follow it.
     */
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> terms) {
        super(PATH, terms);
        super.setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }
}
