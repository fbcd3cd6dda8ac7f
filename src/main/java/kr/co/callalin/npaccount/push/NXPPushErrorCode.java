package kr.co.callalin.npaccount.push;

/**
 * Errors of the push settings that the SDK finds before asking the push server.
 */
public enum NXPPushErrorCode {
    /**
     * Rule: the night policy may be on only while the ad policy is on. 2301 is what getValue
     * answers for it.
     */
    PushSettingNightPushViolation(2301, "Night pushes cannot be on while ad pushes are off.");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
