package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): a player's score on a leaderboard.
 */
public class LeaderboardScore {

    private final Player holder;
    private final long rawScore;
    private final long rank;
    private final long timestampMillis;

    LeaderboardScore(Player holder, long rawScore, long rank, long timestampMillis) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.rank = rank;
        this.timestampMillis = timestampMillis;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreTag() {
        return null;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }
}
