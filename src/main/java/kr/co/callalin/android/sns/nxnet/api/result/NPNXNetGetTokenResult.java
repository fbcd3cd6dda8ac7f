package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * An access token and its refresh token; expires_in is when the access token expires (epoch
 * seconds).
 */
public class NPNXNetGetTokenResult extends NPNXNetResult {
    public String token;
    public String refresh_token;
    /**
     * Arrives as a lifetime in seconds. The request's onSuccess makes it an epoch time.
     */
    public long expires_in;
}
