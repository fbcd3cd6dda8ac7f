package com.kakao.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN, not the Kakao SDK: a JSON answer's fields.
 */
public class ResponseBody {
    private final JSONObject json;

    public ResponseBody(String body) throws ResponseBodyException {
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) throws ResponseBodyException {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    public int getInt(String key) throws ResponseBodyException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    public static class ResponseBodyException extends Exception {
        public ResponseBodyException(String message) {
            super(message);
        }
    }
}
