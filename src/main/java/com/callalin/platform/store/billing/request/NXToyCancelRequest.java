package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the store server that the order of a stamp was given up, and why.
 */
public class NXToyCancelRequest extends NXToyStoreRequest {

    public static final String PATH = "/stamp/cancel";

    public NXToyCancelRequest(String stampId, String reason, String message) {
        setHttpPath(PATH);
        // Only the common result fields are read from the answer.
        setResultClass(NXToyResult.class);

        Map<String, Object> body = new HashMap<>();
        // The keys are the server's field names and must keep this spelling.
        body.put("stamp_id", stampId);
        body.put("reason", reason);
        body.put("message", message);
        setMessageBody(body);
    }
}
