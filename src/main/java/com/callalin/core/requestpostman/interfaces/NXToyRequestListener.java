package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of a request sent through the request postman.
 */
public interface NXToyRequestListener {
    /**
     * Gets the request's result; errorCode 0 means success, anything else an error.
     */
    void onComplete(NXToyResult result);
}
