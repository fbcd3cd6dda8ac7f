package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * A page of the player's mails, newest first; nextKey queries the next page (null on the last).
 */
public class NXToyMailboxResult extends NXToyResult {

    /**
     * Starts non-null, so even an error result has a set to read.
     */
    public ResultSet result = new ResultSet();

    public NXToyMailboxResult() {
    }

    public NXToyMailboxResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * May still be null on an error result; check it before iterating.
         */
        public List<Mail> mails;
        /**
         * Null on the last page; any other value is passed back to get the next one.
         */
        public String nextKey;
    }

    public static class Mail {
        public String mailId;
        public String title;
        public String message;
        public long sentAt;
    }
}
