package kr.co.callalin.android.sns.google;

/**
 * One achievement as the game gets it (JSON under KEY_ACH_LIST).
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    /**
     * type and state are plain numeric codes; nothing here maps them.
     */
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
