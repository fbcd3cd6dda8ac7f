package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Base of the requests to the store server; its answers and errors are plain JSON.
 */
public class NXToyStoreRequest extends NXToyRequest {

    public NXToyStoreRequest() {
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store).getUrl());
    }
}
