package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * The user's paid stamps not yet finished. Payloads are Base64 of JSON.
 */
public class NXToyRestoreResult extends NXToyResult {
    public List<RestoreStamp> restore_stamps;

    public static class RestoreStamp {
        public String stamp_id;
        public String stamp_token;
        public String service_payload;
        public String stamp_payload;
        /**
         * One stamp may carry more than one product.
         */
        public List<String> product_ids;

        /**
         * Logs only the ids, keeping tokens and payloads out of the text.
         */
        @Override
        public String toString() {
            return "{stamp_id:" + stamp_id + ", product_ids:" + product_ids + "}";
        }
    }
}
