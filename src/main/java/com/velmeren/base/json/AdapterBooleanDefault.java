package com.velmeren.base.json;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * 布尔：true/"true"/1/"1" 为真，其他为假
 */
public class AdapterBooleanDefault implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonPrimitive()) {
            return false;
        }
        String value = json.getAsString();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
