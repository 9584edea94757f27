package com.velmeren.signaling.entity;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * 房间信令消息（pubMsg / delMsg）
 */
public class RemoteMessageEntity {
    private String id;
    private String name;
    private String toID;
    private String fromID;
    private String data;
    private long ts;
    private String associatedMsgID;
    private String associatedUserID;
    private int usageScenario;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToID() {
        return toID;
    }

    public String getFromID() {
        return fromID;
    }

    public String getData() {
        return data;
    }

    public long getTs() {
        return ts;
    }

    public String getAssociatedMsgID() {
        return associatedMsgID;
    }

    public String getAssociatedUserID() {
        return associatedUserID;
    }

    public int getUsageScenario() {
        return usageScenario;
    }

    @Override
    public String toString() {
        return "RemoteMessageEntity{id=" + id + ", name=" + name + ", toID=" + toID + ", fromID=" + fromID
                + ", ts=" + ts + ", data=" + data + "}";
    }

    /**
     * data 可以是字符串，也可以是 JSON 对象/数组，统一保存为字符串
     */
    public static class Deserializer implements JsonDeserializer<RemoteMessageEntity> {
        @Override
        public RemoteMessageEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            RemoteMessageEntity entity = new RemoteMessageEntity();
            entity.id = string(object, "id");
            entity.name = string(object, "name");
            entity.toID = string(object, "toID");
            entity.fromID = string(object, "fromID");
            entity.data = string(object, "data");
            entity.associatedMsgID = string(object, "associatedMsgID");
            entity.associatedUserID = string(object, "associatedUserID");
            JsonElement ts = object.get("ts");
            if (ts != null && ts.isJsonPrimitive()) {
                entity.ts = ts.getAsJsonPrimitive().isNumber() ? ts.getAsLong() : parseLong(ts.getAsString());
            }
            JsonElement usage = object.get("usageScenario");
            if (usage != null && usage.isJsonPrimitive()) {
                entity.usageScenario = (int) parseLong(usage.getAsString());
            }
            return entity;
        }

        private static String string(JsonObject object, String key) {
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }

        private static long parseLong(String value) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
