package kr.co.callalin.android.sns.google;

/**
 * The player's statistics as the game gets them (JSON under KEY_PLAYER_STATS).
 */
public class NPGooglePlayerStats {
    public float averageSessionLength;
    public float churnProbability;
    public float highSpenderProbability;
    public float sessionPercentile;
    public float spendPercentile;
    public float spendProbability;
    /**
     * Field names are the JSON names the game reads, so renaming one changes the JSON.
     */
    public float totalSpendNext28Days;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
}
