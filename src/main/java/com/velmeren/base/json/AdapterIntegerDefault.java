package com.velmeren.base.json;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * 整数：空串、非数字按 0，小数取整
 */
public class AdapterIntegerDefault implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String value = json.getAsString();
            return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
