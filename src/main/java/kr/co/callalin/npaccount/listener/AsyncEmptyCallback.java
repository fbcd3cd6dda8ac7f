package kr.co.callalin.npaccount.listener;

/**
 * Tells that an asynchronous task ended, with no result given.
 */
public interface AsyncEmptyCallback {
    void onComplete();
}
