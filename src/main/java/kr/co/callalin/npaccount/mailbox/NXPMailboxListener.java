package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

/**
 * The game's listener of a mailbox query: a page of mails.
 */
public interface NXPMailboxListener {
    void onResult(NXToyMailboxResult result);
}
