package com.callalin.core.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * Base of the application configs. Values that a subclass does not give are read from the
 * application's meta-data in AndroidManifest.xml.
 * <p>
 * Configs are saved as JSON, so the context interface is transient: a config read back from the
 * preferences uses the application manager's contexts.
 */
public abstract class NXPApplicationConfig implements NXPApplicationConfigInterface {

    public static final String META_GOOGLE_WEB_CLIENT_ID = "com.callalin.npaccount.GoogleWebClientId";
    public static final String META_GOOGLE_GAME_APP_ID = "com.google.android.gms.games.APP_ID";
    public static final String META_GOOGLE_SERVER_CLIENT_SECRET = "com.callalin.npaccount.GoogleServerClientSecret";
    public static final String META_ANALYTICS_SERVICE_ID = "com.callalin.npaccount.AnalyticsServiceId";
    public static final String META_ANALYTICS_REGION_HOST = "com.callalin.npaccount.AnalyticsRegionHost";
    public static final String META_SUPPORT_SNS_CONNECT_WITH_GUEST = "com.callalin.npaccount.SupportSnsConnectWithGuest";
    public static final String META_AMAZON_API_KEY = "com.callalin.npaccount.AmazonApiKey";
    public static final String META_AMAZON_CLIENT_ID = "com.callalin.npaccount.AmazonClientId";
    public static final String META_AMAZON_GAME_ID = "com.callalin.npaccount.AmazonGameId";
    public static final String META_LINE_LOGIN_CHANNEL_ID = "com.callalin.npaccount.LineLoginChannelId";
    public static final String META_NOTIFICATION_COLOR = "com.callalin.npaccount.NotificationColor";
    public static final String META_NOTIFICATION_ICON = "com.callalin.npaccount.NotificationIcon";
    public static final String META_STORE_TYPE = "com.callalin.npaccount.StoreType";

    /**
     * Transient so the JSON form leaves it out. A config read back has it null, hence the fallback
     * below.
     */
    private transient NXPContextInterface contextInterface;

    public NXPApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        this.contextInterface = contextInterface;
    }

    public Context getApplicationContext() {
        // A null field falls back to the application manager, so read-back configs still reach the
        // manifest.
        NXPContextInterface contexts = contextInterface != null ? contextInterface : NXPApplicationManager.getInstance();
        return contexts.getApplicationContext();
    }

    @NonNull
    @Override
    public String getGoogleWebClientId() {
        return getMetaDataString(META_GOOGLE_WEB_CLIENT_ID);
    }

    @NonNull
    @Override
    public String getGoogleGameAppId() {
        return getMetaDataString(META_GOOGLE_GAME_APP_ID);
    }

    @NonNull
    @Override
    public String getGoogleServerClientSecret() {
        return getMetaDataString(META_GOOGLE_SERVER_CLIENT_SECRET);
    }

    @NonNull
    @Override
    public String getGoogleOAuthTokenUrl() {
        // Google's public token endpoint by default. A subclass overrides it to exchange codes
        // elsewhere.
        return "https://oauth2.googleapis.com/token";
    }

    @NonNull
    @Override
    public String getAnalyticsServiceID() {
        return getMetaDataString(META_ANALYTICS_SERVICE_ID);
    }

    @NonNull
    @Override
    public String getAnalyticsRegionHost() {
        return getMetaDataString(META_ANALYTICS_REGION_HOST);
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        // A missing key reads as "", which gives false, as does any value other than "true" (case
        // ignored).
        return Boolean.parseBoolean(getMetaDataString(META_SUPPORT_SNS_CONNECT_WITH_GUEST));
    }

    /**
     * The game id is the third part of the service key.
     */
    @NonNull
    @Override
    public String getGameId() {
        try {
            // Index 2 counts from zero, so this is the third part. A key that cannot be split that
            // far gives "".
            return NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(getServiceKey(), 2);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    @NonNull
    @Override
    public String getAmazonApiKey() {
        return getMetaDataString(META_AMAZON_API_KEY);
    }

    @NonNull
    @Override
    public String getAmazonClientId() {
        return getMetaDataString(META_AMAZON_CLIENT_ID);
    }

    @NonNull
    @Override
    public String getAmazonGameId() {
        return getMetaDataString(META_AMAZON_GAME_ID);
    }

    @NonNull
    @Override
    public String getLineLoginChannelId() {
        return getMetaDataString(META_LINE_LOGIN_CHANNEL_ID);
    }

    /**
     * 0 when the manifest sets no color, so the notification's default color is used.
     */
    @Override
    public int getNotificationColor() {
        Object value = NXToyApplicationInfoUtil.getMetaData(getApplicationContext(), META_NOTIFICATION_COLOR);
        // Any value that is not an Integer, or a missing one, gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * 0 when the manifest sets no icon, so the application's icon is used.
     */
    @Override
    public int getNotificationIconResource() {
        Object value = NXToyApplicationInfoUtil.getMetaData(getApplicationContext(), META_NOTIFICATION_ICON);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The store the app is sold in ("google", "google_legacy", "one", "samsung"); "google" when the
     * manifest sets none.
     */
    @NonNull
    @Override
    public String getStoreType() {
        String storeType = getMetaDataString(META_STORE_TYPE);
        // An empty string in the manifest counts as unset too and also gives "google".
        return storeType.isEmpty() ? "google" : storeType;
    }

    @NonNull
    private String getMetaDataString(String key) {
        Object value = NXToyApplicationInfoUtil.getMetaData(getApplicationContext(), key);
        // A null value becomes "" to keep the @NonNull promise. Other types go through toString(),
        // e.g. true gives "true".
        return value == null ? "" : value.toString();
    }
}
