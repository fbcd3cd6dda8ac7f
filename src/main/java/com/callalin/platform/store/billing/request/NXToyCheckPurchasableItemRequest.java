package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyCheckPurchasableItemResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store server whether the user may still buy an item (its purchase limit).
 */
public class NXToyCheckPurchasableItemRequest extends NXToyStoreRequest {

    public static final String PATH = "/item/purchasable";

    /**
     * One item per request; the answer says whether this user may still buy it.
     */
    public NXToyCheckPurchasableItemRequest(String clientId, String userId, String itemCode) {
        setHttpPath(PATH);
        setResultClass(NXToyCheckPurchasableItemResult.class);

        // The keys are the server's field names, spelled as the server expects.
        Map<String, Object> body = new HashMap<>();
        body.put("client_id", clientId);
        body.put("user_id", userId);
        body.put("item_code", itemCode);
        setMessageBody(body);
    }
}
