package com.rainy.networkhelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe getters: each returns null when the object is null, the key is missing, the value is
 * JSON null, or the value is of the wrong kind.
 */
public class JSONUtils {

    /**
     * Numbers and booleans are returned as their text.
     */
    public static String getString(JSONObject obj, String key) {
        Object value = getValue(obj, key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        Object value = getValue(obj, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        Object value = getValue(obj, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    private static Object getValue(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        return obj.opt(key);
    }
}
