package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * The terms a user agreed to before signing in (the pre-agreement), kept for the sign-in.
 */
public class NXToyTermResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Kept to send with the sign-in; an empty list means no term was agreed.
         */
        public List<NXToyTerm> terms;
    }
}
