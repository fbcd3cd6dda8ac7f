package com.onestore.iap.api;

/*
 * STAND-IN for the OneStore in-app purchase library (API v5; not served by any registry here):
 * only the members the SDK calls, backed by com.callalin.standin.StandInMarket.ONE. Nothing is
 * paid unless a test set it with StandInMarket.payNext.
 */
public final class IapEnum {

    private IapEnum() {}

    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
