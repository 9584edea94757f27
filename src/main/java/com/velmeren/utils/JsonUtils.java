/*
 * Converts between JSON text, Gson trees, plain maps and lists, and typed objects. The typed paths
 * build a new Gson on each call. That Gson registers the project's Adapter*Default and
 * AdapterHashMap adapters for boxed and primitive integer, long and boolean types, for strings and
 * for HashMap. It can also take an exclusion strategy or one extra deserializer for a given type.
 * toMap(JsonObject) and toList call each other to unwrap nested objects and arrays, and
 * jsonToInstance(Map) turns a map into an object by serializing it to JSON first.
 */
package com.velmeren.utils;

import com.velmeren.base.json.AdapterBooleanDefault;
import com.velmeren.base.json.AdapterHashMap;
import com.velmeren.base.json.AdapterIntegerDefault;
import com.velmeren.base.json.AdapterLongDefault;
import com.velmeren.base.json.AdapterStringDefault;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    public static JsonObject parseJson(String jsonSrc) {
        // getAsJsonObject throws if the parsed root is an array or a primitive rather than an
        // object.
        return new JsonParser().parse(jsonSrc).getAsJsonObject();
    }

    public static Map<String, Object> toMap(String jsonSrc)
            throws JsonSyntaxException {

        // A plain Gson without the adapters parses each value as a String, so the returned map
        // holds String values despite its Object type. For example, a number 1 becomes "1".
        return new Gson().fromJson(jsonSrc,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
    }

    public static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> element : object.entrySet()) {
            String key = element.getKey();
            // Primitive and null values stay as Gson JsonPrimitive or JsonNull objects and are not
            // unwrapped to Java values. For example, {"a":[1,{"b":2}]} gives a -> [JsonPrimitive
            // 1, {b -> JsonPrimitive 2}].
            Object value = element.getValue();

            if (value instanceof JsonArray) {
                map.put(key, toList((JsonArray) value));

            } else if (value instanceof JsonObject) {
                map.put(key, toMap((JsonObject) value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.size(); i++) {
            // Follows the same rule as toMap: nested arrays and objects become lists and maps,
            // other elements stay JsonElements, and index order is kept.
            Object value = array.get(i);

            if (value instanceof JsonArray) {
                list.add(toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                list.add(toMap((JsonObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    public static <T> List<T> jsonToList(String json, Class<T[]> clz) {
        Gson gson = createGson();

        T[] arr = gson.fromJson(json, clz);
        // Arrays.asList returns a fixed-size list backed by the parsed array, so add and remove
        // throw UnsupportedOperationException.
        return java.util.Arrays.asList(arr);
    }

    public static <T> List<T> jsonToList(String json, Class<T[]> clz,
                                         JsonDeserializer deserializer, Type type) {

        // Builds its own Gson instead of calling createGson, so the extra deserializer for type
        // sits alongside the same default adapters. The result is again a fixed-size list.
        Gson gson = new GsonBuilder().registerTypeAdapter(type, deserializer)
                .registerTypeAdapter(Integer.class, new AdapterIntegerDefault())
                .registerTypeAdapter(int.class, new AdapterIntegerDefault())
                .registerTypeAdapter(Long.class, new AdapterLongDefault())
                .registerTypeAdapter(long.class, new AdapterLongDefault())
                .registerTypeAdapter(HashMap.class, new AdapterHashMap())
                .registerTypeAdapter(Boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(String.class, new AdapterStringDefault())
                .create();

        T[] arr = gson.fromJson(json, clz);
        return Arrays.asList(arr);
    }

    public static <T> T jsonToInstance(String json, Class<T> clz) {
        Gson gson = createGson();

        return gson.fromJson(json, clz);
    }

    public static <T> T jsonToInstance(String json, Class<T> clz,
                                       ExclusionStrategy exclusionStrategy) {

        Gson gson = createGson(exclusionStrategy);

        return gson.fromJson(json, clz);
    }

    public static <T> T jsonToInstance(String json, Class<T> clz,
                                       ExclusionStrategy exclusionStrategy, JsonDeserializer deserializer, Type type) {

        // Applies the exclusion strategy to both serialization and deserialization, as createGson
        // does, and adds the extra deserializer for type.
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(exclusionStrategy)
                .addDeserializationExclusionStrategy(exclusionStrategy)
                .registerTypeAdapter(type, deserializer)
                .registerTypeAdapter(Integer.class, new AdapterIntegerDefault())
                .registerTypeAdapter(int.class, new AdapterIntegerDefault())
                .registerTypeAdapter(Long.class, new AdapterLongDefault())
                .registerTypeAdapter(long.class, new AdapterLongDefault())
                .registerTypeAdapter(HashMap.class, new AdapterHashMap())
                .registerTypeAdapter(Boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(String.class, new AdapterStringDefault())
                .create();

        return gson.fromJson(json, clz);
    }

    public static String mapToJson(Map map) {
        return createGson().toJson(map);
    }

    public static <T> T jsonToInstance(Map map, Class<T> clz) {
        // Round-trips through JSON text so that Gson applies the same field mapping and default
        // adapters as it does for string input.
        String json = mapToJson(map);
        return jsonToInstance(json, clz);
    }

    private static Gson createGson() {
        return createGson(null);
    }

    private static Gson createGson(ExclusionStrategy exclusionStrategy) {

        GsonBuilder builder = new GsonBuilder();
        // Both primitive and boxed forms are registered because Gson looks adapters up by exact
        // type, so an int field would otherwise bypass the Integer adapter.
        builder.registerTypeAdapter(Integer.class, new AdapterIntegerDefault())
                .registerTypeAdapter(int.class, new AdapterIntegerDefault())
                .registerTypeAdapter(Long.class, new AdapterLongDefault())
                .registerTypeAdapter(long.class, new AdapterLongDefault())
                .registerTypeAdapter(HashMap.class, new AdapterHashMap())
                .registerTypeAdapter(Boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(boolean.class, new AdapterBooleanDefault())
                .registerTypeAdapter(String.class, new AdapterStringDefault());

        // A null strategy, as passed by createGson(), adds no extra exclusion.
        if (null != exclusionStrategy) {
            builder.addSerializationExclusionStrategy(exclusionStrategy);
            builder.addDeserializationExclusionStrategy(exclusionStrategy);
        }

        return builder.create();
    }

}
