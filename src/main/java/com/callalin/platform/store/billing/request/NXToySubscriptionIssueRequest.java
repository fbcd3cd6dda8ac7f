package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the store server to issue a subscription before the vendor's subscription purchase.
 */
public class NXToySubscriptionIssueRequest extends NXToyStoreRequest {

    public static final String PATH = "/subscription/issue";

    public NXToySubscriptionIssueRequest(String userId, String productId, String clientId, JSONObject meta, JSONObject servicePayload, JSONObject stampParameters) {
        setHttpPath(PATH);
        setResultClass(NXToySubscriptionIssueResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("product_id", productId);
        body.put("client_id", clientId);
        body.put("meta", meta);
        body.put("service_payload", servicePayload);
        // The stamp parameters go under the key stamp, as in the stamp issue request.
        body.put("stamp", stampParameters);
        // Unlike a stamp issue, the body has no issue_type and no ticket. The market type is read
        // when the request is built.
        body.put("market_type", NexonStore.getMarketType());
        setMessageBody(body);
    }
}
