package kr.co.callalin.npaccount.push;

/**
 * One push policy: its key on the push server ("1" ad, "2" night, or a kind of the game's own
 * pushes), whether the player takes those pushes, and its name.
 */
public class NXPPushPolicy {
    private final String key;
    /**
     * Boxed so a policy can be left unset (null). isEnabled reads unset as off.
     */
    private final Boolean enable;
    private final String name;

    public NXPPushPolicy(String key, Boolean enable, String name) {
        this.key = key;
        this.enable = enable;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    /** False when not set. */
    public boolean isEnabled() {
        return enable != null && enable;
    }
}
