package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

/**
 * The push server's answer to a new-mail poll.
 */
public class NXToyMailboxEventResult extends NXToyResult {
    /**
     * Null when the answer carried none; the tracker then only logs.
     */
    public NXPMailboxEventSet result;
}
