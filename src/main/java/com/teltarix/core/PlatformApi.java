package com.teltarix.core;

import android.os.AsyncTask;

import com.kakao.auth.SingleNetworkTask;
import com.kakao.auth.network.AuthorizedApiRequest;
import com.kakao.gameshop.sdk.GameShopServerProtocol;
import com.kakao.network.response.ResponseData;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's server calls (the game API host of the Kakao phase), made with the Kakao
 * session's token. Answers: 200 with a JSON object; 401 when the Kakao session is no longer valid
 * (4010); other errors as {"code": ..., "message": ...}.
 */
public final class PlatformApi {

    public interface Reader<T> {
        T read(JSONObject json);
    }

    private PlatformApi() {}

    /** Blocking. */
    public static KGResult<JSONObject> request(String method, String path, Map<String, String> params) {
        try {
            // Blocking network call, sent with the Kakao session's token; it must not run on the
            // main thread.
            ResponseData response = new SingleNetworkTask().requestApi(new Request(method, path, params));
            Object body = JSONValue.parse(response.getStringData());
            // A body that is not a JSON object becomes an empty one, so neither the success
            // content nor the error lookups below are ever null.
            JSONObject json = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
            if (response.getHttpStatusCode() == 200) {
                return KGResult.getSuccessResult(json);
            }
            if (response.getHttpStatusCode() == 401) {
                // Any 401 becomes INVALID_KAKAO_SESSION (4010), whatever the body says. Callers
                // close the Kakao session on this code.
                return KGResult.getResult(KGResult.INVALID_KAKAO_SESSION, response.getStringData());
            }
            // The server's code is used only when it parses as a Long; otherwise the HTTP status
            // is the code. For example, status 400 with {"code": 5001, "message": "x"} gives 5001
            // and "x". Status 500 with the body "oops" gives 500 and "oops".
            Object code = json.get("code");
            return KGResult.getResult(code instanceof Long ? ((Long) code).intValue() : response.getHttpStatusCode(),
                    json.containsKey("message") ? (String) json.get("message") : response.getStringData());
        } catch (IOException e) {
            return KGResult.getResult(KGResult.NETWORK_FAILURE, e.toString());
        } catch (Exception e) {
            return KGResult.getResult(KGResult.CLIENT_EXCEPTION, e.toString());
        }
    }

    /**
     * In the background: a call for the signed-in player (3002 without one), who must have
     * signed in with Kakao (5001 otherwise) where kakaoOnly; the answer is read on success.
     */
    public static <T> void requestAsync(final String method, final String path, final Map<String, String> params,
                                        final boolean kakaoOnly, final Reader<T> reader, final KGResultCallback<T> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<T>>() {
            @Override
            protected KGResult<T> doInBackground(Object... objects) {
                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                if (player == null) {
                    return KGResult.getResult(KGResult.NOT_AUTHORIZED);
                }
                // Checked before any network call, so a player who is not a Kakao player fails
                // without reaching the server.
                if (kakaoOnly && player.getIdpProfile().getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
                    return KGResult.getResult(KGResult.IDP_MISMATCH, "IDP is not Kakao: " + player.getIdpProfile().getIdpCode());
                }
                // In Kakao cache mode this first tries to sign in again. Its result is not
                // checked, and the call goes ahead either way.
                CoreManager.getInstance().tryKakaoReConnect();
                KGResult<JSONObject> result = request(method, path, params);
                if (!result.isSuccess()) {
                    // The error code and text are passed on, and the reader is not called.
                    return KGResult.getResult(result);
                }
                try {
                    // A reader that throws, for example a ClassCastException on an unexpected
                    // field, gives CLIENT_EXCEPTION instead of failing the task.
                    return KGResult.getSuccessResult(reader.read(result.getContent()));
                } catch (RuntimeException e) {
                    return KGResult.getResult(KGResult.CLIENT_EXCEPTION, e.toString());
                }
            }

            @Override
            protected void onPostExecute(KGResult<T> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private static final class Request extends AuthorizedApiRequest {
        private final String method;
        private final String path;
        private final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            // Null params become an empty map.
            this.params = params == null ? new HashMap<String, String>() : params;
        }

        @Override
        public String getUrl() {
            // Always HTTPS to the game API host, so path must start with "/", as in
            // "/v1/player/login".
            return "https://" + GameShopServerProtocol.GAME_COMMON_API_AUTHORITY + path;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }
}
