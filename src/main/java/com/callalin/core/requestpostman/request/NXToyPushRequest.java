package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the requests to the push server; its answers and errors are plain JSON.
 */
public class NXToyPushRequest extends NXToyRequest {

    public NXToyPushRequest() {
        // The base URL is taken once, at construction.
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push).getUrl());
    }

    /**
     * The headers of a request for a player: who (npsn and token), in which service, with a JSON
     * body.
     */
    protected void setUserHeader(long npsn, String npToken) {
        Map<String, String> header = new HashMap<>();
        // npsn goes as decimal text (12345 becomes "12345"). Same-named headers are overwritten,
        // so any npsn, npToken, svcID or Content-Type set earlier is replaced.
        header.put("npsn", Long.toString(npsn));
        header.put("npToken", npToken);
        header.put("svcID", NXPApplicationConfigManager.getInstance().getServiceId());
        header.put("Content-Type", "application/json");
        putMessageHeader(header);
    }
}
