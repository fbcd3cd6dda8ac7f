package com.android.billingclient.api;

/*
 * STAND-IN for the Google Play Billing Library (not served by any registry here): only the members
 * the SDK calls, backed by com.callalin.standin.StandInMarket.PLAY. Nothing is paid unless a test
 * set it with StandInMarket.payNext.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
