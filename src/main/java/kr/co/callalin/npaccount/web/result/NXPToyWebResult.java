package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A loading event of an in-app web: the page's URL, and on an error its code and text.
 */
public class NXPToyWebResult extends NXToyResult {
    /**
     * Pre-filled, so result is non-null until replaced. url itself may be null.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String url;
    }
}
