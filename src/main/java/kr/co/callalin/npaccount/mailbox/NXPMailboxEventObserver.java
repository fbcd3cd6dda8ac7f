package kr.co.callalin.npaccount.mailbox;

/**
 * The game's observer of new mail in the player's mailbox.
 */
public interface NXPMailboxEventObserver {
    /**
     * eventSet holds the count of new mails and the newest mail's id.
     */
    void onNewMail(NXPMailboxEventSet eventSet);
}
