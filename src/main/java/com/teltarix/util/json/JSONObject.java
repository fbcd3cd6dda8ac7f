package com.teltarix.util.json;

import java.util.LinkedHashMap;

/**
 * A JSON object: a map of its names to values (JSONObject, java.util.List, String, Long, Double,
 * Boolean or null), as JSONValue.parse gives it.
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    /**
     * Written through JSONValue, so entries whose value is null are kept.
     */
    public String toJSONString() {
        return JSONValue.toJSONString(this);
    }
}
