package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyEnterResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store server for the game's market settings; the answer has the key the market's
 * billing library checks purchases with.
 */
public class NXToyEnterRequest extends NXToyStoreRequest {

    public static final String PATH = "/enter";

    /**
     * One request per game code; nothing user-specific is sent.
     */
    public NXToyEnterRequest(String gameCode) {
        setHttpPath(PATH);
        setResultClass(NXToyEnterResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("game_code", gameCode);
        setMessageBody(body);
    }
}
