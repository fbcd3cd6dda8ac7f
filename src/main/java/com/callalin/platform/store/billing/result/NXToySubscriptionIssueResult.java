package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The subscription counterpart of NXToyIssueResult: subscription_id stands where stamp_id is.
 */
public class NXToySubscriptionIssueResult extends NXToyResult {
    public String subscription_id;
    public String enc_user_id;
    public String payload;
}
