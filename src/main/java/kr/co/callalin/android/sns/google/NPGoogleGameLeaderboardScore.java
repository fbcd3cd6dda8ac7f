package kr.co.callalin.android.sns.google;

/**
 * The player's leaderboard score as the game gets it (JSON under KEY_PLAYER_SCORE).
 */
public class NPGoogleGameLeaderboardScore {
    public String displayRank;
    public String displayScore;
    public String scoreHolderDisplayName;
    public String scoreHolderHiResImageUrl;
    public String scoreHolderIconImageUrl;
    public String scoreTag;
    /**
     * Field names are the JSON names the game reads, so renaming one changes the JSON.
     */
    public long rank;
    public long rawScore;
    public long timestampMillis;
}
