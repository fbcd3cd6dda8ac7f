package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The user and the subscription the server linked the receipt to.
 */
public class NXToySubscriptionLinkResult extends NXToyResult {
    public String user_id;
    public String subscription_id;
}
