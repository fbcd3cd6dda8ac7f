package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for Play services' PendingResult: a result computed by the stand-in, handed to the
 * callback on the main thread as the real client does.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
