package kr.co.callalin.android.sns.nxnet;

/**
 * The game's product at NX.net (its id, secret key and redirect URI), and the ticket of the last
 * sign-in that the token request exchanges.
 */
public class NPNXNetInfo {

    private String productId;
    private String secretKey;
    private String redirectUri;
    /**
     * Holds the ticket of the last sign-in. The token request sends it together with the product
     * id, secret key and redirect URI.
     */
    private String ticket;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
