package kr.co.callalin.npaccount.youtubereward;

/**
 * How a Play Games player is linked to the account; rawValue is what the server gets.
 */
public enum NXPYoutubeRewardLinkType {
    /**
     * Auto is the only type. The number, not the name, is what gets sent, so keep existing
     * rawValues.
     */
    Auto(0);

    public final int rawValue;

    NXPYoutubeRewardLinkType(int rawValue) {
        this.rawValue = rawValue;
    }
}
