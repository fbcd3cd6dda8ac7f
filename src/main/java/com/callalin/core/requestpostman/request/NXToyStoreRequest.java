package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the requests to the store server; its answers and errors are plain JSON.
 */
public class NXToyStoreRequest extends NXToyRequest {

    public NXToyStoreRequest() {
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store).getUrl());
    }

    /**
     * Sends the body as JSON; JSONObject values stay JSON objects.
     */
    protected void setMessageBody(Map<String, Object> body) {
        // Encodes the map as one UTF-8 JSON object, e.g. a to 1 gives {"a":1}, replacing any
        // earlier body.
        setMessageBody(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
    }
}
