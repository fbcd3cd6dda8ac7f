package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Base of the requests to the community server; its answers and errors are plain JSON.
 */
public class NXToyCommunityRequest extends NXToyRequest {

    public NXToyCommunityRequest() {
        // The base URL is read once, when the request is built, and stays fixed afterwards.
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl());
    }
}
