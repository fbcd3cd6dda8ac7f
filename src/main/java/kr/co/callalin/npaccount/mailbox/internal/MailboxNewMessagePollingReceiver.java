package kr.co.callalin.npaccount.mailbox.internal;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

/**
 * Takes each answer of the new-mail polling (on the main thread).
 */
public interface MailboxNewMessagePollingReceiver {
    /**
     * Called only after a successful poll, with a non-null event set, and only while a receiver is
     * set.
     */
    void onReceiveEvent(NXPMailboxEventSet eventSet);
}
