package kr.co.callalin.npaccount.youtubereward;

import com.callalin.core.android.NXPApplicationConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The exchange of a Play Games server code for an OAuth access token, at the token endpoint of
 * the config (the form an authorization-code grant posts).
 */
public class NXPExchangeToOAuthAccessTokenRequest {

    private final String url;
    private final Map<String, String> params = new HashMap<>();

    public NXPExchangeToOAuthAccessTokenRequest(String clientId, String clientSecret, String authCode, String idToken) {
        // The token URL is read once, when the request is built.
        this.url = NXPApplicationConfigManager.getInstance().getGoogleOAuthTokenUrl();
        params.put("grant_type", "authorization_code");
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("code", authCode);
        // redirect_uri is always sent, as an empty value.
        params.put("redirect_uri", "");
        // A null idToken leaves the key out entirely rather than sending it empty.
        if (idToken != null) {
            params.put("id_token", idToken);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map, so changes to it reach the body NXPToyJsonObjectRequest builds.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
