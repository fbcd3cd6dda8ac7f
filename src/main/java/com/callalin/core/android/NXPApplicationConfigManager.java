/*
 * Serves the SDK's application configuration by forwarding every getter to one
 * NXPApplicationConfigInterface delegate held in a singleton. initialize picks the delegate: the
 * config saved in NXPToyApplicationPreferences if one exists, otherwise an
 * NXPDefaultApplicationConfig built on the given context interface. setApplicationConfig swaps the
 * delegate at runtime and saves or clears it in the preferences, so a later initialize makes the
 * same choice. Until initialize or setApplicationConfig has run the delegate is null, and every
 * getter throws NullPointerException.
 */
package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.requestpostman.request.NXPServerURL;

/**
 * Application Config Manager 클래스
 *
 */

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface{

    /**
     * Null until initialize or setApplicationConfig runs. getInstance(true) checks this to detect
     * that NXPApplicationManager.onCreate has not yet initialized it.
     */
    private NXPApplicationConfigInterface applicationConfigInterface;

    /**
     * singleton 객체(Thread safe)
     *
     * @return NXPApplicationConfigManager, SDK singleton 객체
     */
    public static NXPApplicationConfigManager getInstance() {
        // The JVM initializes the holder class on first access, so the instance is created once,
        // on the first getInstance call.
        return Singleton.instance;
    }

    public static NXPApplicationConfigManager getInstance(boolean isAuthorization) throws IllegalArgumentException {
        NXPApplicationConfigManager instance = getInstance();

        // Passing false skips the check entirely. Passing true returns normally only once a
        // delegate is set, for example after initialize has run.
        if(!isAuthorization || instance.applicationConfigInterface != null)
            return instance;

        throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. " +
                "Set the android:name=\"com.callalin.core.android.NXPToyApplication\" " +
                "or android:name=\"com.callalin.core.android.NXPToyMultidexApplication\" under the application tag.");
    }

    private static class Singleton {
        private final static NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    }

    private NXPApplicationConfigManager() {}

    public void initialize(@NonNull NXPContextInterface contextInterface){
        // NXPApplicationManager initializes NXPToyApplicationPreferences just before calling this,
        // so a config saved earlier through setApplicationConfig can be read back and take
        // precedence over the default.
        applicationConfigInterface = NXPToyApplicationPreferences.getInstance().getApplicationConfig();

        if( applicationConfigInterface == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(contextInterface);
        }
    }

    @NonNull
    @Override
    public String getGoogleWebClientId() {
        // Like every getter below, this only forwards to the current delegate, so its result can
        // change after setApplicationConfig swaps the delegate.
        return applicationConfigInterface.getGoogleWebClientId();
    }

    @NonNull
    @Override
    public String getGoogleGameAppId() {
        return applicationConfigInterface.getGoogleGameAppId();
    }

    @NonNull
    @Override
    public String getServiceKey() {
        return applicationConfigInterface.getServiceKey();
    }

    @NonNull
    @Override
    public String getServiceId() {
        return applicationConfigInterface.getServiceId();
    }

    @NonNull
    @Override
    public String getAnalyticsServiceID() {
        return applicationConfigInterface.getAnalyticsServiceID();
    }

    @NonNull
    @Override
    public String getAnalyticsRegionHost() {
        return applicationConfigInterface.getAnalyticsRegionHost();
    }

    @Override
    public int getPushVersion() {
        return applicationConfigInterface.getPushVersion();
    }

    @NonNull
    @Override
    public NXPServerURL getServerURL(@NonNull ServerType serverType) {
        return applicationConfigInterface.getServerURL(serverType);
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return applicationConfigInterface.isEnabledGuestLoginAlert();
    }

    @Override
    public boolean isEnabledStoreDebug() {
        return applicationConfigInterface.isEnabledStoreDebug();
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return applicationConfigInterface.isSupportSnsConnectWithGuest();
    }

    @Nullable
    @Override
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        // Nullable because the default config returns null here.
        return applicationConfigInterface.getDefaultServerEnvironment();
    }

    @Nullable
    @Override
    public Object getTag() {
        return applicationConfigInterface.getTag();
    }

    @NonNull
    @Override
    public String getClientId() {
        return applicationConfigInterface.getClientId();
    }

    @NonNull
    @Override
    public String getGameId() {
        return applicationConfigInterface.getGameId();
    }

    @NonNull
    @Override
    public String getGoogleServerClientSecret() {
        return applicationConfigInterface.getGoogleServerClientSecret();
    }

    @NonNull
    @Override
    public String getAmazonApiKey() {
        return applicationConfigInterface.getAmazonApiKey();
    }

    @NonNull
    @Override
    public String getAmazonClientId() {
        return applicationConfigInterface.getAmazonClientId();
    }

    @NonNull
    @Override
    public String getAmazonGameId() {
        return applicationConfigInterface.getAmazonGameId();
    }

    @NonNull
    @Override
    public String getLineLoginChannelId() {
        return applicationConfigInterface.getLineLoginChannelId();
    }

    @Override
    public int getNotificationColor() {
        return applicationConfigInterface.getNotificationColor();
    }

    @Override
    public int getNotificationIconResource() {
        return applicationConfigInterface.getNotificationIconResource();
    }

    @Override
    public String getGoogleOAuthTokenUrl() {
        return applicationConfigInterface.getGoogleOAuthTokenUrl();
    }

    @NonNull
    @Override
    public String getStoreType() {
        return applicationConfigInterface.getStoreType();
    }

    /**
     * 외부에서 설정 할 Application Config 이다.
     *
     * @param config 외부에서 설정 할 Application Config
     */
    public void setApplicationConfig(@Nullable  NXPApplicationConfigInterface config){
        // Null resets to the default config, built with NXPApplicationManager as the context
        // source. It also deletes the saved config, so the next initialize falls back to the
        // default too.
        if(config == null){
            this.applicationConfigInterface = new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance());
            NXPToyApplicationPreferences.getInstance().removeApplicationConfig();
            return;
        }

        // The config takes effect at once and is also saved, so initialize on a later start
        // restores it instead of the default.
        this.applicationConfigInterface = config;
        NXPToyApplicationPreferences.getInstance().setApplicationConfig(config);
    }

}
