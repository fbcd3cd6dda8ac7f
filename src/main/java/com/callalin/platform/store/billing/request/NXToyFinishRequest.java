package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the store server that the item of a paid stamp was delivered, so it is not restored again.
 */
public class NXToyFinishRequest extends NXToyStoreRequest {

    public static final String PATH = "/stamp/finish";

    public NXToyFinishRequest(String stampToken) {
        setHttpPath(PATH);
        // Answered as a purchase result so that OrderFinishState can read the stamp id from it.
        setResultClass(NXToyPurchaseResult.class);

        Map<String, Object> body = new HashMap<>();
        // Keyed by the stamp token, not the stamp id.
        body.put("stamp_token", stampToken);
        setMessageBody(body);
    }
}
