package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Base of the requests to the push server; its answers and errors are plain JSON.
 */
public class NXToyPushRequest extends NXToyRequest {

    public NXToyPushRequest() {
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push).getUrl());
    }
}
