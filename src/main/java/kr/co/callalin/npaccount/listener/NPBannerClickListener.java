package kr.co.callalin.npaccount.listener;

/**
 * Gets the meta of a banner the player taps (community and Eve screens).
 */
public interface NPBannerClickListener {
    /**
     * meta is the banner's meta string as the screen gives it.
     */
    void onClickBanner(String meta);
}
