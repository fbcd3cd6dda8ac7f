package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * The signed-in user agrees to terms; the answer is a new npToken.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/agreeTerms";

    public NXToyAgreeTermsRequest(List<NXToyTerm> terms) {
        this(PATH, terms);
        // Set after the chained constructor, which leaves the result class to its caller.
        super.setResultClass(NXToyAgreeTermResult.class);
    }

    /**
     * Shared with subclasses that post the same terms body to another path. Every caller must set
     * its own result class.
     */
    protected NXToyAgreeTermsRequest(String path, List<NXToyTerm> terms) {
        super.setHttpPath(path);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("terms", terms);
        setMessageBody(body);
    }
}
