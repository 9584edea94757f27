/*
 * Gives Gson-serializable entities three output forms: a JSON string, a map built from that JSON,
 * and a URL query string. NULL is a sentinel value that marks fields to leave out of the query
 * string.
 */
package com.velmeren.base.data;

import com.velmeren.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public abstract class BaseEntity {


    /**
     * toUrl skips any entry whose String.valueOf text equals "-100".
     */
    public @Expose
    static final int NULL = -100;




    /**
     * Serializes to JSON, converts that to a map, and joins the non-sentinel entries as key=value
     * pairs separated by "&". Values are URL-encoded as UTF-8, and pair order follows the map's
     * key set. For example, {a=1, b=-100, c="x y"} gives "a=1&c=x+y".
     */
    public String toUrl() {
        String json = toJsonStr();
        Map<String, Object> stringObjectMap = null;

        try {
            stringObjectMap = JsonUtils.toMap(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String powersString = "";
        boolean first = true;
        for (String str : stringObjectMap.keySet()) {
            String value = String.valueOf(stringObjectMap.get(str));
            if (!String.valueOf(NULL).equals(value)) {
                if (first) {
                    first = false;
                } else {
                    powersString += "&";
                }
                try {
                    powersString += str + "=" + URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }

        }

        return powersString;

    }


    /**
     * Returns null, after printing the stack trace, when JsonUtils cannot convert the JSON.
     */
    public Map<String, Object> toMap() {
        String json = toJsonStr();
        try {
            return JsonUtils.toMap(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes the runtime class so that the fields of the subclass are the ones serialized.
     */
    public String toJsonStr() {
        return new Gson().toJson(this, this.getClass());
    }
}
