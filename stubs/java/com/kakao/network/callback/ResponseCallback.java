package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

/**
 * STAND-IN, not the Kakao SDK: the answer of an API call, on the main thread.
 */
public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
