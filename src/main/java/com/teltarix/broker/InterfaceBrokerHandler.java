package com.teltarix.broker;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls a game engine makes by URI (the URIs the entries register) with JSON: each
 * part of the platform registers its entries when the session starts.
 */
public final class InterfaceBrokerHandler {

    private static final String TAG = "InterfaceBrokerHandler";
    /**
     * Concurrent, because entries register at session start while engine calls may already be
     * looking them up.
     */
    private static final Map<String, InterfaceBroker> BROKERS = new ConcurrentHashMap<>();

    public interface InterfaceBroker {
        KGResult<?> request(Activity activity, InterfaceRequest request);
    }

    public static class InterfaceRequest {
        private final Map<String, Object> parameters;

        InterfaceRequest(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        public Object getParameter(String name) {
            return parameters.get(name);
        }
    }

    private InterfaceBrokerHandler() {}

    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        // One entry per URI: a second registration replaces the first.
        BROKERS.put(uri, broker);
    }

    /**
     * Answers an engine's call {"uri": ..., "params": {...}} with {"code": ..., "description":
     * ..., "content": ...}. The entries block until their answer is there, so this must not run on
     * the main thread.
     */
    public static String requestInterface(String json) {
        KGResult<?> result;
        Object request = JSONValue.parse(json);
        // Any parse result that is not an object (an array, a number, null) is a bad request,
        // answered in the same JSON shape.
        if (!(request instanceof JSONObject)) {
            result = KGResult.getResult(KGResult.BAD_REQUEST, "not a JSON object: " + json);
        } else {
            String uri = (String) ((JSONObject) request).get("uri");
            Object params = ((JSONObject) request).get("params");
            // A missing uri gets the same NOT_FOUND as an unknown one.
            InterfaceBroker broker = uri == null ? null : BROKERS.get(uri);
            if (broker == null) {
                result = KGResult.getResult(KGResult.NOT_FOUND, "no entry for " + uri);
            } else {
                try {
                    result = broker.request(CoreManager.getInstance().getActivity(),
                            new InterfaceRequest(params instanceof JSONObject ? (JSONObject) params : new JSONObject()));
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    result = KGResult.getResult(KGResult.CLIENT_EXCEPTION, e.toString());
                }
            }
        }
        // LinkedHashMap keeps code, description and content in this order in the JSON.
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", result.getCode());
        response.put("description", result.getDescription());
        response.put("content", result.getContent());
        return JSONValue.toJSONString(response);
    }
}
