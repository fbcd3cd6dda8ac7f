package com.google.android.gms.games.stats;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): the player's statistics, from the sessions the stand-in saw.
 */
public class PlayerStats {

    private final int numberOfSessions;

    PlayerStats(int numberOfSessions) {
        this.numberOfSessions = numberOfSessions;
    }

    public float getAverageSessionLength() {
        return -1;
    }

    public float getChurnProbability() {
        return -1;
    }

    public int getDaysSinceLastPlayed() {
        return 0;
    }

    public float getHighSpenderProbability() {
        return -1;
    }

    public int getNumberOfPurchases() {
        return 0;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public float getSessionPercentile() {
        return -1;
    }

    public float getSpendPercentile() {
        return -1;
    }

    public float getSpendProbability() {
        return -1;
    }

    public float getTotalSpendNext28Days() {
        return -1;
    }
}
