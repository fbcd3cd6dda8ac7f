package com.amazon.identity.auth.device.api;

/**
 * STAND-IN for the Login with Amazon SDK (not served): the answer of a call.
 */
public interface Listener<T, U extends Throwable> {
    void onSuccess(T result);

    void onError(U error);
}
