package kr.co.callalin.npaccount.listener;

/**
 * The game's listener of a push registration's result code.
 */
public interface NPGCMListener {
    /**
     * resultCode is the registration's result code as the SDK reports it.
     */
    void onResult(int resultCode);
}
