package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One billing order as the game sees it: its state, the product, the stamp and its token (the
 * game delivers with it), the service payload, and the error that stopped it.
 */
public class NXToyBillingTransaction extends NXClassInfo {

    /** The store's order states, by the same values. */
    public enum State {
        /**
         * Never renumber: getStateFromValue maps the store's numbers back by these values, not by
         * ordinal.
         */
        Initialized(0),
        PromotionInitialized(1),
        VendorChecked(2),
        Issued(3),
        VendorPurchased(4),
        Purchased(5),
        Consumed(6),
        PaymentCompleted(7),
        Verified(8),
        Finished(9),
        Canceled(10),
        Failed(11);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for a value no state has. */
        public static State getStateFromValue(int value) {
            // Callers must handle the null; an unknown number does not throw here.
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    /** The kind of product: in-app or subscription. */
    public enum Type {
        INAPP,
        SUBS
    }

    public static class Error extends NXClassInfo {
        public int code;
        public String message;
        public String description;
    }

    public State state;
    public String productId;
    public String stampId;
    public String stampToken;
    public String servicePayload;
    public Type type;
    /**
     * Created up front, so error.code can be read without a null check; 0 until set.
     */
    public Error error = new Error();
}
