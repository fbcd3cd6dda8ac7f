package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The signed-in member, enciphered by the server for the membership site's pages (appCrypt).
 */
public class NXToyNXKEncryptResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Enciphered by the server; this class keeps it as the string sent.
         */
        public String appCrypt;
    }
}
