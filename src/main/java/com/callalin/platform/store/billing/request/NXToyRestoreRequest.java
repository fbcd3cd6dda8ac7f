package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store server for the user's stamps that are paid but not yet finished (delivered).
 */
public class NXToyRestoreRequest extends NXToyStoreRequest {

    public static final String PATH = "/stamp/restore";

    /**
     * Only the user id is sent, so the answer covers all of that user's paid stamps not yet
     * finished.
     */
    public NXToyRestoreRequest(String userId) {
        setHttpPath(PATH);
        setResultClass(NXToyRestoreResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("user_id", userId);
        setMessageBody(body);
    }
}
