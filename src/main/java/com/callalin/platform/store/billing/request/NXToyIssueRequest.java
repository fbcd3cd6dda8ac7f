package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the store server to issue a stamp (the server's record of one order) before the vendor
 * purchase. The answer carries the payload the vendor keeps with the purchase.
 */
public class NXToyIssueRequest extends NXToyStoreRequest {

    public static final String PATH = "/stamp/issue";

    /**
     * Null arguments go into the body as they are, since the map takes null values.
     */
    public NXToyIssueRequest(String userId, String productId, String clientId, JSONObject meta, JSONObject servicePayload, JSONObject stampParameters, String issueType) {
        setHttpPath(PATH);
        setResultClass(NXToyIssueResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        body.put("product_id", productId);
        body.put("client_id", clientId);
        body.put("meta", meta);
        body.put("service_payload", servicePayload);
        body.put("stamp", stampParameters);
        body.put("issue_type", issueType);
        // The market type and the ticket are read from NexonStore when the request is built, not
        // when it is sent.
        body.put("market_type", NexonStore.getMarketType());
        body.put("ticket", NexonStore.getTicket());
        setMessageBody(body);
    }
}
