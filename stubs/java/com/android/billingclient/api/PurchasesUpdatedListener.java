package com.android.billingclient.api;

import java.util.List;

/*
 * STAND-IN for the Google Play Billing Library (not served by any registry here): only the members
 * the SDK calls, backed by com.callalin.standin.StandInMarket.PLAY. Nothing is paid unless a test
 * set it with StandInMarket.payNext.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
