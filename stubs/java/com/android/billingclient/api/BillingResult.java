package com.android.billingclient.api;

/*
 * STAND-IN for the Google Play Billing Library (not served by any registry here): only the members
 * the SDK calls, backed by com.callalin.standin.StandInMarket.PLAY. Nothing is paid unless a test
 * set it with StandInMarket.payNext.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
