package com.velmeren.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 与 Map 的转换：嵌套对象转为 Map，数组转为 List
 */
public class AppRtcUtils {

    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        fill(map, json);
        return map;
    }

    /**
     * 同 jsonToMap，结果可在多线程下使用（JSON null 的值不放入）
     */
    public static ConcurrentHashMap<String, Object> jsonToMap1(JSONObject json) throws JSONException {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        fill(map, json);
        return map;
    }

    private static void fill(Map<String, Object> map, JSONObject json) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = toValue(json.get(key));
            if (value != null) {
                map.put(key, value);
            }
        }
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
