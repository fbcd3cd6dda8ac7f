package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Base of the SDK's models: converts the model's public fields into a map.
 */
public class NXClassInfo {

    public Map<String, Object> toMap() {
        // Goes through JSON text and back, so the map holds each field's JSON form.
        return NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), new TypeToken<Map<String, Object>>() {}.getType());
    }
}
