package kr.co.callalin.npaccount.youtubereward;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The token exchange as a Volley request: the form goes out url-encoded, the answer is JSON.
 */
public class NXPToyJsonObjectRequest extends JsonObjectRequest {

    private final NXPExchangeToOAuthAccessTokenRequest request;

    public NXPToyJsonObjectRequest(NXPExchangeToOAuthAccessTokenRequest request, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The JSON body is null because getBody below supplies the form instead.
        super(Method.POST, request.getUrl(), (JSONObject) null, listener, errorListener);
        this.request = request;
        // Not cached, so every send goes to the network.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // appendQueryParameter percent-encodes each key and value.
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Example: {code=a b} gives "code=a%20b". The pair order follows HashMap iteration, not
        // insertion.
        return form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
    }
}
