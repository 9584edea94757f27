/*
 * Converts objects to JSON strings and back through one shared Gson instance, returning null only
 * if that instance is null.
 */
package com.zalnotra.utils;

import com.google.gson.Gson;

/***
 *
 * Json解析工具类,Json于String
 *
 */
public class TKJsonUtil {
    private static Gson gson = new Gson();

    public static String objectToJson(Object object) {
        return gson != null ? gson.toJson(object) : null;
    }

    public static <T> T jsonToBean(String response, Class<T> theClass) {
        return gson != null ? gson.fromJson(response, theClass) : null;
    }
}
