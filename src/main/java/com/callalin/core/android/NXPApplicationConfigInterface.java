package com.callalin.core.android;

import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * The application's settings: ids and keys, server URLs and switches.
 */
public interface NXPApplicationConfigInterface {

    /**
     * ExampleConfig builds URL paths from name(), so renaming a constant changes its path there.
     */
    enum ServerType {
        Bolt, Push, Store, Page, WebShop, StoreVerify, Community, Arena, Session, NexonJapan,
        /** The membership (NX.com) pages and the NX.net OAuth API that the sign-in dialogs use. */
        NXCom, NXNet
    }

    String getGoogleWebClientId();

    String getGoogleGameAppId();

    String getGoogleServerClientSecret();

    /** The OAuth token endpoint that exchanges a Play Games server code for an access token. */
    String getGoogleOAuthTokenUrl();

    /**
     * NXPApplicationConfig takes the game id from the third part of this key.
     */
    String getServiceKey();

    String getServiceId();

    String getAnalyticsServiceID();

    String getAnalyticsRegionHost();

    int getPushVersion();

    /**
     * Called per type. An implementation may return a new object on each call.
     */
    NXPServerURL getServerURL(ServerType serverType);

    boolean isEnabledGuestLoginAlert();

    boolean isEnabledStoreDebug();

    boolean isSupportSnsConnectWithGuest();

    NXPServerURL.Environment getDefaultServerEnvironment();

    Object getTag();

    String getClientId();

    String getGameId();

    String getAmazonApiKey();

    String getAmazonClientId();

    String getAmazonGameId();

    String getLineLoginChannelId();

    int getNotificationColor();

    int getNotificationIconResource();

    String getStoreType();
}
