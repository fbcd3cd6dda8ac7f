package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The mailbox's settings: how many days a mail is kept and how many mails it keeps at most.
 */
public class NXToyMailboxSettingResult extends NXToyResult {

    /**
     * Starts non-null. On an error result, keepDays and maxMailCount both stay at 0.
     */
    public ResultSet result = new ResultSet();

    public NXToyMailboxSettingResult() {
    }

    public NXToyMailboxSettingResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public int keepDays;
        public int maxMailCount;
    }
}
