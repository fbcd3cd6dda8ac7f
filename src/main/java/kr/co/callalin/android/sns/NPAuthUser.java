package kr.co.callalin.android.sns;

/**
 * A friend as a provider lists them.
 */
public class NPAuthUser {
    /**
     * Public fields that start null until set.
     */
    public String id;
    public String name;
    public String pictureUrl;
}
