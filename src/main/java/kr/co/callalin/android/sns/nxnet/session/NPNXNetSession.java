package kr.co.callalin.android.sns.nxnet.session;

/**
 * The NX.net user signed in on the device: the tokens, when the access token expires (epoch
 * seconds) and the user's id and number.
 */
public class NPNXNetSession {

    /**
     * Null until a sign-in stores one. Requests send it as it is.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * In epoch seconds, the same form the token requests leave expires_in in. It is 0 in a session
     * that has no token.
     */
    private long tokenExpires;
    private String userId;
    private String userNo;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public void setTokenExpires(long tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
