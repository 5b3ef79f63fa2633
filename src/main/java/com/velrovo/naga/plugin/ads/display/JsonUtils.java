/*
 * Static helpers between JSON and Java collections. parseList accepts a url list in either JSON
 * array form or comma form, toJson wraps a map, and toMap copies an object's top-level entries in
 * the order keys() gives them.
 */
package com.velrovo.naga.plugin.ads.display;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /** Splits a url list given as JSON array text or as comma separated text. */
    public static List<String> parseList(String s) throws JSONException {
        List<String> list = new ArrayList<>();
        // Null or empty input gives an empty list, not null.
        if (TextUtils.isEmpty(s)) {
            return list;
        }
        // Leading spaces are ignored for this test, so " [\"a\"]" is read as an array, while "a,
        // ,b" gives [a, b] with the blank item dropped.
        if (s.trim().startsWith("[")) {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } else {
            for (String item : s.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    public static JSONObject toJson(Map<String, ?> map) {
        return new JSONObject(map);
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // Null in gives null out, unlike parseList.
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays stay JSONObject and JSONArray values and are not
            // converted.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
