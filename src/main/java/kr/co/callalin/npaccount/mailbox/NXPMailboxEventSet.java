package kr.co.callalin.npaccount.mailbox;

/**
 * The mailbox's news as the push server reports it: how many mails came since the player last
 * queried the mailbox, and the newest mail's id.
 */
public class NXPMailboxEventSet {
    public int newMailCount;
    public String lastMailId;

    public boolean hasNewEvent() {
        // A count of zero or below is no news.
        return newMailCount > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NXPMailboxEventSet)) {
            return false;
        }
        NXPMailboxEventSet eventSet = (NXPMailboxEventSet) other;
        return newMailCount == eventSet.newMailCount
                && (lastMailId == null ? eventSet.lastMailId == null : lastMailId.equals(eventSet.lastMailId));
    }

    @Override
    public int hashCode() {
        // Matches equals: the same count and the same id always give the same hash.
        return 31 * newMailCount + (lastMailId == null ? 0 : lastMailId.hashCode());
    }
}
