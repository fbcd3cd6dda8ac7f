package kr.co.callalin.npaccount.listener;

/**
 * The OAuth access token of an exchange, or null when it failed.
 */
public interface NXPExchangeOAuthAccessTokenListener {
    /**
     * Check for null before use: null means the exchange failed.
     */
    void onResult(String accessToken);
}
