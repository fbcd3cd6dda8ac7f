package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * Answer of NXToyGetTermsListRequest: the terms the service lists.
 */
public class NXToyTermsListResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * All listed terms, unlike NXToyTermResult's terms, which are only the agreed ones.
         */
        public List<NXToyTerm> terms;
    }
}
