/*
 * Chooses the web shop base address for the active environment: getEnvironment returns the static
 * override or, while it is null, the inherited default, and getUrl switches that value onto the
 * four address constants.
 */
package com.callalin.core.requestpostman.request;

import android.support.annotation.NonNull;

/**
 * Server URL for WebShop page.
 */
public class NXPWebShopServerURL extends NXPServerURL
{
    public static final String LIVE_WEBSHOP_URL = "https://shop.example";
    public static final String QA_WEBSHOP_URL = "https://qa-shop.example";
    public static final String PRE_WEBSHOP_URL = "https://shop.example";
    public static final String ALPHA_WEBSHOP_URL = "http://alpha-shop.example";

    /**
     * While null, getEnvironment defers to getDefaultEnvironment.
     */
    private static Environment webshopServerEnv;

    @Override
    @NonNull
    public String getUrl()
    {
        Environment environment = getEnvironment();

        switch (environment) {
            case Live:
                return LIVE_WEBSHOP_URL;
            case QA:
                return QA_WEBSHOP_URL;
            case Pre:
                return PRE_WEBSHOP_URL;
            case Alpha:
                return ALPHA_WEBSHOP_URL;
            // Environments without a case of their own get the live shop address.
            default:
                return LIVE_WEBSHOP_URL;
        }
    }

    @Override
    @NonNull
    public Environment getEnvironment()
    {
        return webshopServerEnv == null ? getDefaultEnvironment() : webshopServerEnv;
    }
}
