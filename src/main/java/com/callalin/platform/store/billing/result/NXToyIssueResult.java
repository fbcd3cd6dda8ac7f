package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The issued stamp, the payload the vendor keeps with its purchase, and the user id as the vendor
 * may see it (enciphered).
 */
public class NXToyIssueResult extends NXToyResult {
    /**
     * stamp_id is the id a later purchase request names the stamp by.
     */
    public String stamp_id;
    public String payload;
    public String enc_user_id;
}
