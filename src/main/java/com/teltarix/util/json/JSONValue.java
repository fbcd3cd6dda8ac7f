package com.teltarix.util.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes JSON text. Objects are read as JSONObject, arrays as java.util.List, whole
 * numbers as Long and others as Double.
 */
public final class JSONValue {

    private JSONValue() {}

    /** The value of the text, or null when it is not JSON. */
    public static Object parse(String text) {
        // A syntax error, or a number parse failing below, makes the whole text null; the text
        // "null" also gives null.
        try {
            return toValue(JsonParser.parseString(text));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJSONString(Object value) {
        // Null entries are written, and <, > and & are left as they are instead of escaped.
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(value);
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toValue(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            // "42" gives Long 42; "42.0" and "1e3" give Double. A whole number beyond Long's range
            // throws here, so parse answers null.
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }
        return primitive.getAsString();
    }
}
