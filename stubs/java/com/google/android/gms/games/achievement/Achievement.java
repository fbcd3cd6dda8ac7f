package com.google.android.gms.games.achievement;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): one achievement of the player.
 */
public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    final String id;
    final int type;
    int currentSteps;
    int totalSteps;
    int state = STATE_REVEALED;

    Achievement(String id, int type, int totalSteps) {
        this.id = id;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        // The id, where the SDK gives the display name.
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
