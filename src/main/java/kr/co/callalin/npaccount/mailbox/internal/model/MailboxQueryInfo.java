package kr.co.callalin.npaccount.mailbox.internal.model;

/**
 * A mailbox query: how many mails a page holds.
 */
public class MailboxQueryInfo {
    /**
     * Not final: the page size may be changed after construction.
     */
    public int count;

    public MailboxQueryInfo(int count) {
        this.count = count;
    }
}
