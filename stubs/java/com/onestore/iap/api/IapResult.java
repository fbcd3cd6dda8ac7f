package com.onestore.iap.api;

/*
 * STAND-IN for the OneStore in-app purchase library (API v5; not served by any registry here):
 * only the members the SDK calls, backed by com.callalin.standin.StandInMarket.ONE. Nothing is
 * paid unless a test set it with StandInMarket.payNext.
 */
public enum IapResult {
    RESULT_OK(0),
    RESULT_USER_CANCELED(1),
    RESULT_SERVICE_UNAVAILABLE(2),
    RESULT_BILLING_UNAVAILABLE(3),
    RESULT_ITEM_UNAVAILABLE(4),
    RESULT_DEVELOPER_ERROR(5),
    RESULT_ERROR(6),
    RESULT_ITEM_ALREADY_OWNED(7),
    RESULT_ITEM_NOT_OWNED(8),
    RESULT_FAIL(9),
    RESULT_NEED_LOGIN(10),
    RESULT_NEED_UPDATE(11),
    RESULT_SECURITY_ERROR(12),
    IAP_ERROR_DATA_PARSING(1001),
    IAP_ERROR_SIGNATURE_VERIFICATION(1002),
    IAP_ERROR_ILLEGAL_ARGUMENT(1003),
    IAP_ERROR_UNDEFINED_CODE(1004);

    private final int code;

    IapResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static IapResult getResult(int code) {
        for (IapResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return IAP_ERROR_UNDEFINED_CODE;
    }
}
