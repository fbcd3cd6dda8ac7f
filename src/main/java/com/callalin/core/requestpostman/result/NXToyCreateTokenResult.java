package com.callalin.core.requestpostman.result;

/**
 * Answer of NXToyCreateNPTokenRequest: the user's new npToken.
 */
public class NXToyCreateTokenResult extends NXToyResult {

    /**
     * Starts non-null; npToken stays null unless the answer fills it.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
