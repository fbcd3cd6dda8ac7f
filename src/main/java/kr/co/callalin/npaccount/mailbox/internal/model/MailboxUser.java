package kr.co.callalin.npaccount.mailbox.internal.model;

/**
 * The signed-in player the mailbox is queried for.
 */
public class MailboxUser {
    public final long npsn;
    public final String npToken;

    public MailboxUser(long npsn, String npToken) {
        this.npsn = npsn;
        this.npToken = npToken;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MailboxUser)) {
            return false;
        }
        MailboxUser user = (MailboxUser) other;
        // Equal only when npsn and token both match; a null token equals only a null token.
        return npsn == user.npsn && (npToken == null ? user.npToken == null : npToken.equals(user.npToken));
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same npsn and token always give the same hash.
        return Long.hashCode(npsn) * 31 + (npToken == null ? 0 : npToken.hashCode());
    }

    @Override
    public String toString() {
        // The token is left out of the printed form.
        return "MailboxUser{npsn=" + npsn + "}";
    }
}
