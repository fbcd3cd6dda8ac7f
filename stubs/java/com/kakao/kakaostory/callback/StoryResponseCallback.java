package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * STAND-IN, not the Kakao SDK: the answer of a KakaoStory call, with its own cases: the session
 * closed (the token is no longer valid), the account not signed up to the app, or without
 * KakaoStory. Other failures come to onFailure, which by default ends the call like a closed
 * session, so that a caller that does not override it is still answered.
 */
public abstract class StoryResponseCallback<T> extends ResponseCallback<T> {

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onNotKakaoStoryUser();

    @Override
    public void onFailure(ErrorResult errorResult) {
        onSessionClosed(errorResult);
    }
}
