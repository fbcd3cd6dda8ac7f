package com.teltarix.promotion;

import android.os.AsyncTask;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.core.CoreManager;
import com.teltarix.core.PlatformApi;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A promotion the platform shows the player (e.g. the popup at the start), as the platform's
 * server gives it: {"seq", "applyType": CLICK|SHOW, "linkUrl", "portraitImageUrl",
 * "landscapeImageUrl"}. Applying it (its reward) happens when the player taps it (CLICK) or when
 * it is shown (SHOW).
 */
public class KGPromotionData {

    public enum KGPromotionApplyType {
        CLICK,
        SHOW
    }

    private final JSONObject json;

    public KGPromotionData(JSONObject json) {
        this.json = json;
    }

    public KGPromotionApplyType getApplyType() {
        // Enum.valueOf throws NullPointerException for a missing applyType and
        // IllegalArgumentException for any value but CLICK or SHOW.
        return KGPromotionApplyType.valueOf((String) json.get("applyType"));
    }

    public String getLinkUrl() {
        return (String) json.get("linkUrl");
    }

    public String getPortraitImageUrl() {
        return (String) json.get("portraitImageUrl");
    }

    public String getLandscapeImageUrl() {
        return (String) json.get("landscapeImageUrl");
    }

    public String toJSONString() {
        return json.toJSONString();
    }

    /** Blocking: applies the promotion for the signed-in player (3002 without one). */
    public KGResult<Void> apply() {
        // Checked before the network call, so a signed-out player never reaches the server.
        if (!CoreManager.getInstance().isAuthorized()) {
            return KGResult.getResult(KGResult.NOT_AUTHORIZED);
        }
        Map<String, String> params = new HashMap<>();
        // seq is sent as text whatever its JSON type: a stored 42 is sent as "42".
        params.put("seq", String.valueOf(json.get("seq")));
        // Sent as the enum name, the same CLICK or SHOW the server gave.
        params.put("apply_type", getApplyType().name());
        return KGResult.getResult(PlatformApi.request("POST", "/v1/promotion/apply", params));
    }

    /** In the background; the callback (if any) gets the result on the main thread. */
    public void apply(final KGResultCallback<Void> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... objects) {
                // The blocking overload, run here off the main thread.
                return apply();
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
