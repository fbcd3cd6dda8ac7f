/*
 * Converts between Java objects, Gson trees and JSON text through two lazily built, process-wide
 * Gson instances that differ only in pretty printing. Both instances leave HTML characters
 * unescaped, write null fields, and carry org.json JSONObject values across by re-parsing their
 * text in the nested adapters. The parsing helpers and member getters turn bad or missing input
 * into null or -1 instead of throwing, and they log when the text itself is rejected.
 */
package com.callalin.core.util;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil {

    private static Gson gson = null;

    private static Gson prettyGson = null; // 이쁘게 프린팅.

    public static String toJsonString(Object object) {
        return sharedGson().toJson(object);
    }

    public static String toPrettyPrintingJsonString(Object object) {
        return sharedPrettyGson().toJson(object);
    }

    public static String toPrettyPrintingJsonString(String jsonString) {

        try {
            // Only a top-level JSON object is reformatted. An array, a primitive or unparsable
            // text makes parse or getAsJsonObject throw, and the input string is then returned
            // unchanged.
            JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
            jsonString = sharedPrettyGson().toJson(json);
        } catch (Exception e) {

        }

        return jsonString;
    }

    public static String toJsonString(Object object, Type type) {
        return sharedGson().toJson(object, type);
    }

    public static <T> T fromObject(String jsonString, Class<T> classOfT) {
        return sharedGson().fromJson(jsonString, classOfT);
    }

    public static <T> T fromObject(String json, Type typeOfT) {
        return sharedGson().fromJson(json, typeOfT);
    }

    public static <T> T fromObject(JsonElement json, Class<T> classOfT) {
        return sharedGson().fromJson(json, classOfT);
    }

    public static <T> T fromObject(JsonElement json, Type typeOfT) {
        return sharedGson().fromJson(json, typeOfT);
    }

    public static JsonObject fromJsonString(String jsonString) {
        JsonParser jsonParser = new JsonParser();

        try {
            // Malformed syntax surfaces as JsonParseException and yields null. Well-formed text
            // that is not an object, such as "[1,2]", takes the logged else branch and also yields
            // null.
            JsonElement jsonElement = jsonParser.parse(jsonString);
            if (jsonElement.isJsonObject() && !jsonElement.isJsonNull()) {
                return jsonElement.getAsJsonObject();
            } else {
                ToyLog.e("Not json String or json String is null : " + jsonString);
                return null;
            }
        } catch (JsonParseException jsonParseException) {
            ToyLog.e("Fail Json Parsing : " + jsonString);
        }

        return null;
    }

    /**
     * The member as an int; -1 when the object or the member is missing, null or not a number.
     */
    public static int getIntFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        try {
            // getAsInt also parses numeric strings, so "12" gives 12. Text like "abc" or an object
            // member throws and is mapped to -1, so a stored -1 reads the same as a failure.
            return element == null || element.isJsonNull() ? -1 : element.getAsInt();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The member as a string (a number or boolean as its text); null when the object or the member
     * is missing or null, or the member is an object or array.
     */
    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * DCL(Double-checked locking) singleton pattern
     */
    private static Gson sharedGson() {
        if (gson == null) {
            synchronized (NXJsonUtil.class) {
                // Rechecked inside the lock so that two threads which both saw null build only one
                // instance.
                if (gson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    // JSONObject values are read and written through the two nested adapters
                    // defined below.
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());

                    // html문서의 태그(< > /) 등을 "", '' 와같은 unicode converting method호출하지 않게 하기 위해.
                    gsonBuilder.disableHtmlEscaping();
                    // Null fields come out as "key": null rather than being left out, so the
                    // output keeps every field name.
                    gsonBuilder.serializeNulls(); // Inserts null.

                    gson = gsonBuilder.create();
                }
            }
        }
        return gson;
    }

    private static Gson sharedPrettyGson() {
        // Built separately from the compact instance, so enabling pretty printing here never
        // changes toJsonString output.
        if (prettyGson == null) {
            synchronized (NXJsonUtil.class) {
                if (prettyGson == null) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    gsonBuilder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());

                    // html문서의 태그(< > /) 등을 "&lt;", "&gt;", "\\u003c" 와같은 unicode converting method호출하지 않게 하기 위해.
                    gsonBuilder.disableHtmlEscaping();
                    gsonBuilder.serializeNulls(); // Inserts null.

                    prettyGson = gsonBuilder.setPrettyPrinting().create();
                }
            }
        }

        return prettyGson;
    }

    /**
     * JSONObject Gson deserializer
     */
    public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {

        @Override
        public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                // The Gson tree is turned back into text and re-parsed by org.json. An element
                // that is not an object, such as [1], throws JSONException and gives an empty
                // JSONObject instead of failing the whole parse.
                String jsonString = json.toString();
                JSONObject jsonObject = new JSONObject(jsonString);
                return jsonObject;
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

    }

    /**
     * JSONObject Gson serializer
     */
    public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
            Map jsonObject;
            try {
                String jsonString = src.toString();
                // The JSONObject's text is parsed into a Gson tree, so nested values keep their
                // JSON types.
                return new JsonParser().parse(jsonString);
            } catch (Exception e) {
                // Any failure leaves an empty map, which the context serializes as {}.
                jsonObject = new ArrayMap<String, Object>();
            }

            return context.serialize(jsonObject);
        }
    }
}
