package kr.co.callalin.npaccount.mailbox.internal.model;

/**
 * Whose mailbox: the game's service and the player's character.
 */
public class MailboxInitialInfo {
    /**
     * Both fields are final, so one instance always names the same service and character.
     */
    public final int serviceId;
    public final String characterId;

    public MailboxInitialInfo(int serviceId, String characterId) {
        this.serviceId = serviceId;
        this.characterId = characterId;
    }

    @Override
    public String toString() {
        return "MailboxInitialInfo{serviceId=" + serviceId + ", characterId=" + characterId + "}";
    }
}
