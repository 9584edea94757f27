package com.velmeren.base.json;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * 长整数：空串、非数字按 0，小数取整
 */
public class AdapterLongDefault implements JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String value = json.getAsString();
            return value.isEmpty() ? 0L : (long) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
