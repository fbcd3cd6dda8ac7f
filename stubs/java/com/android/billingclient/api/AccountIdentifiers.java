package com.android.billingclient.api;

/*
 * STAND-IN for the Google Play Billing Library (not served by any registry here): only the members
 * the SDK calls, backed by com.callalin.standin.StandInMarket.PLAY. Nothing is paid unless a test
 * set it with StandInMarket.payNext.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
