/*
 * Holds the billing error codes, each pairing a numeric code with a fixed message. Codes are
 * grouped by numeric range by source: general, store setup, billing parameters, vendor, local
 * inventory and server results. Each vendor supplies its own mapping from raw vendor codes through
 * the converter interface.
 */
package com.callalin.platform.store.billing;

/**
 * class for constants for Billing and error codes
 */
public class Constants {

    /**
     * Error is built from these codes, and the value is what reaches callers as the numeric error
     * code.
     */
    public enum ErrorCode {

        /**
         * Codes 100010–100014 cover general failures not tied to a store.
         */
        UnknownError(100010, "unknown error occurred"),
        NetworkError(100011, "network error occurred"),
        InternalParseError(100012, "internal parsing error"),
        ParameterInvalidError(100013, "parameter is invalid"),
        ServerResponseInvalidError(100014, "server response data is invalid"),

        /**
         * Codes 100050–100055 come from store setup and account or region checks, before any
         * purchase.
         */
        StoreInitializeFailError(100050, "store can't initialize"),
        StoreUserSettingError(100051, "user key is not set in nexon store"),
        StoreLibraryNotFound(100052,"cannot find store library."),
        StoreNeedToUpdateError(100053, "please update OneStore service app"),
        StoreNeedToLogin(100054, "please login to OneStore to make purchase"),
        StoreNotSupportCountry(100055, "Purchase on unsupported item in the country was attempted."),

        /**
         * Codes 1001xx flag an invalid transaction state or billing parameter; Order uses 100100
         * when process finds an unexpected state.
         */
        BillingInvalidTransactionStateError(100100, "the billing transaction state is not valid"),
        BillingParameterInvalidError(100101, "the billing parameter is invalid"),
        /**
         * Codes 1002xx mark purchase outcomes. 100200 is the one that simulatePromoPayment maps to
         * the Canceled state instead of Failed.
         */
        BillingVendorPurchaseUserCancel(100200, "user canceled in store"),
        BillingItemNotVendorConsumedError(100201, "item not consumed at vendor yet"),

        /**
         * Codes 1003xx report failures raised by the vendor's billing service and its connection.
         */
        BillingVendorError(100300, "error in store"),
        BillingVendorServiceUnavailableError(100301, "service unavailable in store"),
        BillingVendorUnavailableError(100302, "unavailable in store"),
        BillingVendorItemUnavailableError(100303, "item unavailable in store"),
        BillingVendorDeveloperError(100304, "developer error in store"),
        BillingVendorItemNotOwned(100305, "item not owned in store account"),
        BillingVendorAccountInvalidError(100306, "google account is invalid. relogin google account"),
        BillingVendorPaymentMethodError(100307, "Please try again after checking purchasability and payment method. (Contact OneStore)"),
        BillingSecurityError(100308, "Purchase was requested from the abnormal application"),
        BillingVendorUndefinedError(100309, "Undefined error. (Contact OneStore)"),
        BillingIabNotInitializedError(100310, "IAB not initialized"),
        BillingIabInProgressError(100311, "another IAB operation in progress"),
        BillingVendorPurchasePendingTransaction(100312, "the purchase is pending in store"),
        BillingVendorPurchaseUnhandledTransaction(100313, "the purchase is in an unhandled state in store"),
        BillingVendorServiceTimeout(100314, "store service timed out"),
        BillingVendorFeatureNotSupported(100315, "the feature is not supported by store"),
        BillingVendorServiceDisconnected(100316, "store service disconnected"),

        /**
         * Codes 1004xx (100400–100410) cover vendor-side transaction, receipt and product
         * validation failures.
         */
        BillingVendorErrorUnknown(100400, "an unknown or unexpected error occurred"),
        BillingVendorErrorClientInvalid(100401, "the client is not allowed to perform the attempted action"),
        BillingVendorErrorPaymentInvalid(100402, "one of the payment parameters was not recognized by the Apple App Store"),
        BillingVendorErrorPaymentNotAllowed(100403, "the user is not allowed to authorize payments"),
        BillingVendorErrorProductNotAvailable(100404, "the requested product is not available in the store"),
        BillingVendorErrorInvalidTransactionState(100405, "the vendor transaction state is not valid"),
        BillingVendorNotFoundVendorTransaction(100406, "payment at vendor, could not find payment result"),
        BillingVendorTransactionFinishFailed(100407, "failed to finish vendor transaction"),
        BillingVendorFailedRefreshReceipt(100408, "failed to refresh receipt in app"),
        BillingVendorFailedValidateProductError(100409, "failed to validate product"),
        BillingVendorCantLoadReceipt(100410, "Can't load receipt"),

        /**
         * Codes 100420–100423 report failures reading or writing transactions in the local
         * inventory.
         */
        BillingLocalInventorySaveFailed(100420, "failed to save transaction in local inventory"),
        BillingLocalInventoryFetchFailed(100421, "failed to fetch transaction in local inventory"),
        BillingLocalInventoryNotFoundTransaction(100422, "the transaction does not exist in local inventory"),
        BillingLocalInventoryDeleteFailed(100423, "failed to delete transaction in local inventory"),

        /**
         * 구매성공했지만 consume throw 한 경우. Need to Restore. call restore API
         */

        /* Error By ToyPurchase */
        NeedToRestoreError(24001, "need to restore. call the restore API"),
        /**
         * These lower numbers share a range with server result codes rather than the 100xxx client
         * codes.
         */
        FailedPurchaseVerify(24100, "failed purchase verify"),
        AlreadyConsumedReceipt(24702, "already consumed receipt"),
        PurchaseCanceled(24703, "purchase canceled in receipt"),
        ExceedLimitPurchase(24705, "exceed limit of purchase"),
        NotFoundStampId(24706, "can not find stamp id"),
        NotFoundLimitCondition(24708, "can not find purchase condition"),
        InvalidParameter(28001, "invalid parameter"),
        InvalidTransactionFlow(29013, "transaction flow is invalid"),
        ;

        /**
         * Fixed per constant; message is plain English text suited to logs and error details.
         */
        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() { return this.value; }
        public String getMessage() { return this.message; }

        /**
         * Each vendor implements this to turn its own result codes into an ErrorCode.
         */
        public interface ConvertVendorCodeToErrorCode {
            ErrorCode convertCode(int code);
        }

        /**
         * Just delegates to the given converter; a null converter throws NullPointerException.
         */
        public static ErrorCode convertIABCodeToErrorCode(ConvertVendorCodeToErrorCode instance, int iabCode) {
            return instance.convertCode(iabCode);
        }
    }
}
