package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Links the vendor's subscription purchase (its receipt) to the subscription the server issued.
 */
public class NXToySubscriptionLinkRequest extends NXToyStoreRequest {

    public static final String PATH = "/subscription/link";

    /**
     * Unlike the stamp purchase request, no verify URL is set here. subscriptionId is the id the
     * subscription issue answered.
     */
    public NXToySubscriptionLinkRequest(String subscriptionId, String purchaseData) {
        setHttpPath(PATH);
        setResultClass(NXToySubscriptionLinkResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("subscription_id", subscriptionId);
        body.put("purchase_data", purchaseData);
        setMessageBody(body);
    }
}
