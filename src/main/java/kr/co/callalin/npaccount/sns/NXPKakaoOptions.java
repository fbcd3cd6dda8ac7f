package kr.co.callalin.npaccount.sns;

/**
 * The game's options of the Kakao connection: its connect and disconnect popups (shown or not,
 * and their texts; blank texts are the SDK's own). Kept as JSON in the common preferences.
 */
public class NXPKakaoOptions {

    /**
     * These are never null: both start as defaults and have no setters.
     */
    private PopupOptions connectPopupOptions = new PopupOptions();
    private PopupOptions disconnectPopupOptions = new PopupOptions();

    public PopupOptions getConnectPopupOptions() {
        return connectPopupOptions;
    }

    public PopupOptions getDisconnectPopupOptions() {
        return disconnectPopupOptions;
    }

    public static class PopupOptions {
        /**
         * A popup is shown unless the options turn it off.
         */
        private boolean enabled = true;
        private String title;
        private String message;

        public boolean isEnabled() {
            return enabled;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
