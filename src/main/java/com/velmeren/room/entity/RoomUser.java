/*
 * Holds one room participant's attributes in two forms: typed fields, and a concurrent properties
 * map that most setters update alongside the field and that toJson copies out as top-level keys. A
 * user is built either by the nested Deserializer, which maps the JSON into a RoomUser and then
 * copies every top-level key into properties, or by the deprecated constructors and parseJson,
 * which read a nested properties string and derive role, nickname and flags from it. Publish
 * states live only in properties, under publishstate or publishstate:<device>. Video publish
 * values sit in a separate map. Per-stream playback flags go to a PlayingStream that is created on
 * the first putState.
 */
package com.velmeren.room.entity;

import android.text.TextUtils;

import com.velmeren.base.data.BaseEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

public class RoomUser extends BaseEntity {


    /**
     * Source-retention marker with no members; it is discarded after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUBLISHSTATE {

    }

    /**
     * Publish state codes are stored under the publishstate keys. videoStatus treats 2 and 3 as
     * video on, and audioStatus treats 1 and 3 as audio on, so 3 counts for both.
     */
    public static final int PUBLISH_STATE_NONE = 0;

    public static final int PUBLISH_STATE_AUDIOONLY = 1;

    public static final int PUBLISH_STATE_VIDEOONLY = 2;

    public static final int PUBLISH_STATE_BOTH = 3;

    public static final int PUBLISH_STATE_MUTE_ALL = 4;

    public static final int PUBLISH_STATE_LOCAL = 5;


    @SerializedName("nickname")
    private String mNickName = "";
    @SerializedName("id")
    private String mPeerId = "";
    /**
     * Stays -1 until a role is read from properties or set through setRole.
     */
    @SerializedName("role")
    private int mRole = -1;

    /**
     * These start true, but the deprecated constructors and parseJson overwrite them with
     * getBoolean, which gives false when the key is absent from properties.
     */
    @SerializedName("hasaudio")
    private boolean hasAudio = true;
    @SerializedName("hasvideo")
    private boolean hasVideo = true;
    @SerializedName("tk_disablevideo")
    private boolean disablevideo = false;
    @SerializedName("tk_disableaudio")
    private boolean disableaudio = false;

    @SerializedName("candraw")
    private boolean canDraw = false;

    @SerializedName("tk_enabledualstream")
    private boolean enableDualStream = false;

    @SerializedName("canshare")
    private boolean canShare = false;

    /**
     * Defaults to the big stream; only setStreamType changes it, and it is never written to
     * properties.
     */
    private TK_VIDEO_STREAM_TYPE streamType = TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG;

    @SerializedName("audioPublished")
    private int audioPublished;

    /**
     * Kept apart from properties: setVideoPublished writes only here, so toJson never sends these
     * values.
     */
    private HashMap<String, Integer> videoPublishMap = new HashMap<String, Integer>();

    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, which is why the
     * String setters check for null before putting.
     */
    private ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<String, Object>();

    @SerializedName("tk_screenstate")
    private int tkScreenState;
    @SerializedName("tk_ip")
    private String tkIp;
    @SerializedName("uiversion")
    private String uiVersion;
    @SerializedName("servername")
    private String serverName;
    @SerializedName("online")
    private String online;
    /**
     * Stays null until the first putState, so every stream query checks for null first.
     */
    private PlayingStream playingStream = null;

    @SerializedName("tk_maincamera")
    private String tkMainCamera;
    @SerializedName("tk_vicecamera")
    private String tkViceCamera;
    @SerializedName("raisehand")
    private boolean raiseHand;
    @SerializedName("raisehand_ts")
    private long raiseHandTs;
    @SerializedName("tk_carrier")
    private String tkCarrier;
    @SerializedName("tk_area")
    private String tkArea;
    @SerializedName("isInBackGround")
    private boolean isInBackGround;
    @SerializedName("userid")
    private String userId;
    @SerializedName("version")
    private String version;
    @SerializedName("tk_version")
    private String tkVersion;
    @SerializedName("volume")
    private String volume;
    @SerializedName("appType")
    private String appType;
    @SerializedName("devicetype")
    private String deviceType;


    public RoomUser() {
        properties = new ConcurrentHashMap<String, Object>();
    }

    @Deprecated
    public RoomUser(Map<String, String> user) {
        // Only the peer id and the nested properties string are read from the map; other entries
        // are ignored.
        mPeerId = user.get("id");
        String propertiesValue = user.get("properties");
        // With no properties string, the user keeps only its peer id and the field defaults.
        if (propertiesValue != null && (propertiesValue instanceof String) && !propertiesValue.isEmpty()) {
            try {
                JSONObject propertyJson = new JSONObject(propertiesValue);
                // The parsed map replaces properties wholesale, so any entries already there are
                // dropped.
                this.properties = AppRtcUtils.jsonToMap1(propertyJson);
                if (properties.containsKey("role")) {
                    // Only JSONException is caught, so a role whose text is not an integer
                    // propagates NumberFormatException to the caller.
                    mRole = Integer.parseInt(properties.get("role").toString());
                }
                if (properties.containsKey("nickname")) {
                    mNickName = properties.get("nickname").toString();
                }
                // Unlike the JSONObject constructor, this one leaves the two disable flags at
                // false.
                hasAudio = getBoolean("hasaudio");
                hasVideo = getBoolean("hasvideo");
                canDraw = getBoolean("candraw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public RoomUser(JSONObject user) {
        // optString returns an empty string for a missing key, so the emptiness check below is
        // what skips absent properties.
        mPeerId = user.optString("id");
        String propertiesValue = user.optString("properties");
        if (propertiesValue != null && (propertiesValue instanceof String) && !propertiesValue.isEmpty()) {
            try {
                JSONObject propertyJson = new JSONObject(propertiesValue);
                this.properties = AppRtcUtils.jsonToMap1(propertyJson);
                if (properties.containsKey("role")) {
                    mRole = Integer.parseInt(properties.get("role").toString());
                }
                if (properties.containsKey("nickname")) {
                    mNickName = properties.get("nickname").toString();
                }
                hasAudio = getBoolean("hasaudio");
                hasVideo = getBoolean("hasvideo");
                disablevideo = getBoolean("tk_disablevideo");
                disableaudio = getBoolean("tk_disableaudio");
                canDraw = getBoolean("candraw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putState(String streamId, boolean isSmall, boolean muteVideo, boolean muteAudio) {
        if (playingStream == null) playingStream = new PlayingStream();
        playingStream.put(streamId, isSmall, muteVideo, muteAudio);
    }

    public boolean isSmall(String streamId) {
        return playingStream != null && playingStream.isSmall(streamId);
    }

    public boolean isMuteVideo(String streamId) {
        return playingStream != null && playingStream.isMuteVideo(streamId);
    }

    public boolean isMuteAudio(String streamId) {
        return playingStream != null && playingStream.isMuteAudio(streamId);
    }

    /**
     * Returns an empty string when no stream state was ever stored; otherwise it returns whatever
     * PlayingStream.remove yields.
     */
    public String removeState(String streamId) {
        if (playingStream == null) {
            return "";
        }
        return playingStream.remove(streamId);
    }

    public boolean hasState(String streamId) {
        if (playingStream == null) {
            return false;
        }
        return playingStream.has(streamId);
    }

    /**
     * Updates this instance in place and returns it; null comes back when parsing sJson throws
     * JSONException. Unlike the constructors, it does not read the peer id.
     */
    public RoomUser parseJson(String sJson) {
        String sProperties;
        JSONObject user = null;
        try {
            user = new JSONObject(sJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (user == null) {
            return null;
        }
        sProperties = user.optString("properties");
        // An empty or missing properties string leaves every field unchanged.
        if (!TextUtils.isEmpty(sProperties)) {
            try {
                this.properties = AppRtcUtils.jsonToMap1(new JSONObject(sProperties));
                if (properties.containsKey("role")) {
                    mRole = Integer.parseInt(properties.get("role").toString());
                }
                if (properties.containsKey("nickname")) {
                    mNickName = properties.get("nickname").toString();
                }
                hasAudio = getBoolean("hasaudio");
                hasVideo = getBoolean("hasvideo");
                disablevideo = getBoolean("tk_disablevideo");
                disableaudio = getBoolean("tk_disableaudio");
                canDraw = getBoolean("candraw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * A Boolean is returned as is. Anything else is read as an integer string where zero means
     * false, so 1 gives true and "0" gives false. A text value such as "true" throws
     * NumberFormatException, and a missing key gives false.
     */
    private boolean getBoolean(String key) {
      if(!properties.containsKey(key)){
          return false;
      }
        Object object = properties.get(key);
        if(object instanceof Boolean){
            return (Boolean) object;
        }else{
            int iret = Integer.valueOf(properties.get(key).toString());
            return iret == 0 ? false : true;
        }
    }

    /**
     * A non-empty device selects a per-device key: for example, "cam1" reads publishstate:cam1,
     * while null or empty reads plain publishstate. A missing entry gives PUBLISH_STATE_NONE, and
     * a stored value that is not an Integer makes the cast throw ClassCastException.
     */
    public int publishState(String device) {
        String publish = "publishstate";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        Object stateOjb = properties.get(publish);
        return stateOjb == null ? PUBLISH_STATE_NONE : (int) properties.get(publish);
    }

    public int videoStatus() {
        return videoStatus("");
    }

    /**
     * Collapses the state to a 1/0 flag: states 2 and 3 return 1 (the value of
     * PUBLISH_STATE_AUDIOONLY), so state 3 gives 1 and state 1 gives 0.
     */
    public int videoStatus(String device) {
        String publish = "publishstate";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        Object stateOjb = properties.get(publish);
        int state = stateOjb == null ? PUBLISH_STATE_NONE : (int) properties.get(publish);
        return state == PUBLISH_STATE_VIDEOONLY || state == PUBLISH_STATE_BOTH ? PUBLISH_STATE_AUDIOONLY : PUBLISH_STATE_NONE;
    }

    /**
     * Reads only the device-less key; states 1 and 3 return 1, and every other state returns 0.
     */
    public int audioStatus() {
        Object stateOjb = properties.get("publishstate");
        int state = stateOjb == null ? PUBLISH_STATE_NONE : (int) properties.get("publishstate");
        return state == PUBLISH_STATE_AUDIOONLY || state == PUBLISH_STATE_BOTH ? PUBLISH_STATE_AUDIOONLY : PUBLISH_STATE_NONE;
    }

    /**
     * Typed fields are written first and properties entries after them, so a properties key such
     * as role or nickname overrides the typed value in the output.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickname", mNickName);
            jsonObject.put("id", mPeerId);
            jsonObject.put("role", mRole);
            jsonObject.put("hasaudio", hasAudio);
            jsonObject.put("hasvideo", hasVideo);
            jsonObject.put("candraw", canDraw);
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                jsonObject.put(key, properties.get(key));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Publish states have no typed field, so properties is their only storage.
     */
    public void setPublishState(String device, int publishState) {
        String publish = "publishstate";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        properties.put(publish, publishState);
    }

    public void setPublishState(int publishState) {
        properties.put("publishstate", publishState);
    }

    /**
     * Does the same lookup as publishState, but guards against a null properties map (possible
     * through setProperties) and returns 0 when the key is absent.
     */
    public int getPublishState(String device) {
        String publish = "publishstate";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        if (properties != null && properties.containsKey(publish)) {
            return (int) properties.get(publish);
        }
        return 0;
    }

    public int getPublishState() {
        if (properties != null && properties.containsKey("publishstate")) {
            return (int) properties.get("publishstate");
        }
        return 0;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        // Passing null clears the field but leaves any earlier devicetype entry in properties, so
        // the getter and toJson can then disagree; the other null-guarded String setters below
        // behave the same way.
        if(deviceType != null) {
            properties.put("devicetype", deviceType);
        }
        this.deviceType = deviceType;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        properties.put("canshare", canShare);
        this.canShare = canShare;
    }

    /**
     * Builds the user from its JSON and keeps the publish states and every
     * other attribute in the properties map.
     */
    public static class Deserializer implements JsonDeserializer<RoomUser> {
        @Override
        public RoomUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Maps the JSON through JsonUtils first, then walks every top-level key. Publishstate
            // keys become int publish states. Every other key is copied into properties from an
            // org.json parse, so nested objects arrive as org.json values.
            String sJson = json.toString();
            RoomUser user = JsonUtils.jsonToInstance(sJson, RoomUser.class);

            JsonObject jsonObject = json.getAsJsonObject();
            JSONObject juser = null;
            try {
                juser = new JSONObject(sJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Set<Map.Entry<String, JsonElement>> attributes = jsonObject.entrySet();

            for (Map.Entry<String, JsonElement> item : attributes) {
                String key = item.getKey();
                if ("publishstate".equals(key)) {
                    // getAsInt throws if the value is not numeric, which aborts deserialization.
                    int value = jsonObject.get(key).getAsInt();
                    user.setPublishState(value);
                } else if (key.contains("publishstate:")) {
                    int value = jsonObject.get(key).getAsInt();
                    int i = key.indexOf("publishstate:");
                    // The device name is the text after the first publishstate: marker. For
                    // example, key publishstate:cam1 with value 3 becomes setPublishState("cam1",
                    // 3), which stores it back under the same key.
                    key = key.substring(i + "publishstate:".length());
                    user.setPublishState(key,  value);
                }else {
                        // getProperties returns the live map, so this put changes the user being
                        // built.
                        user.getProperties().put(key, juser.opt(key));
                }
            }

            return user;
        }

    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        if(version != null) {
            properties.put("version", version);
        }
        this.version = version;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        if(appType != null) {
            properties.put("appType", appType);
        }
        this.appType = appType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        if(serverName != null) {
            properties.put("servername", serverName);
        }
        this.serverName = serverName;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        if(volume != null) {
            properties.put("volume", volume);
        }
        this.volume = volume;
    }

    public String getTkVersion() {
        // other users' version comes with their properties, under the name setTkVersion writes
        return tkVersion == null && properties.get("tk_version") != null ? properties.get("tk_version").toString() : tkVersion;
    }

    public void setTkVersion(String tkVersion) {
        if(tkVersion != null) {
            properties.put("tk_version", tkVersion);
        }
        this.tkVersion = tkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if(userId != null) {
            properties.put("userid", userId);
        }
        this.userId = userId;
    }

    public boolean isInBackGround() {
        return isInBackGround;
    }

    public void setInBackGround(boolean inBackGround) {
        properties.put("isInBackGround", inBackGround);
        isInBackGround = inBackGround;
    }

    public String getTkArea() {
        return tkArea;
    }

    public void setTkArea(String tkArea) {
        if(tkArea != null) {
            properties.put("tk_area", tkArea);
        }
        this.tkArea = tkArea;
    }

    public String getTkCarrier() {
        return tkCarrier;
    }

    public void setTkCarrier(String tkCarrier) {
        if(tkCarrier != null) {
            properties.put("tk_carrier", tkCarrier);
        }
        this.tkCarrier = tkCarrier;
    }

    public long getRaiseHandTs() {
        return raiseHandTs;
    }

    public void setRaiseHandTs(long raiseHandTs) {
        properties.put("raisehand_ts", raiseHandTs);
        this.raiseHandTs = raiseHandTs;
    }

    public boolean isRaiseHand() {
        return raiseHand;
    }

    public void setRaiseHand(boolean raiseHand) {
        properties.put("raisehand", raiseHand);
        this.raiseHand = raiseHand;
    }

    public String getTkMainCamera() {
        return tkMainCamera;
    }

    public void setTkMainCamera(String tkMainCamera) {
        if(tkMainCamera != null) {
            properties.put("tk_maincamera", tkMainCamera);
        }
        this.tkMainCamera = tkMainCamera;
    }

    public String getTkViceCamera() {
        return tkViceCamera;
    }

    public void setTkViceCamera(String tkViceCamera) {
        if(tkViceCamera != null) {
            properties.put("tk_vicecamera", tkViceCamera);
        }
        this.tkViceCamera = tkViceCamera;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        if(nickName != null) {
            properties.put("nickname", nickName);
        }
        this.mNickName = nickName;
    }

    public String getPeerId() {
        return mPeerId;
    }

    /**
     * Not mirrored into properties; toJson still writes id from this field.
     */
    public void setPeerId(String peerId) {
        this.mPeerId = peerId;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        properties.put("role", role);
        this.mRole = role;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        properties.put("hasaudio", hasAudio);
        this.hasAudio = hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        properties.put("hasvideo", hasVideo);
        this.hasVideo = hasVideo;
    }

    public boolean isDisableVideo() {
        return disablevideo;
    }

    public void setDisableVideo(boolean disablevideo) {
        properties.put("tk_disablevideo", disablevideo);
        this.disablevideo = disablevideo;

    }

    public boolean isDisableAudio() {
        return disableaudio;
    }

    public void setDisableAudio(boolean disableaudio) {
        properties.put("tk_disableaudio", disableaudio);
        this.disableaudio = disableaudio;

    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        properties.put("candraw", canDraw);
        this.canDraw = canDraw;
    }

    public int getAudioPublished() {
        return audioPublished;
    }

    public void setAudioPublished(int audioPublished) {
        properties.put("audioPublished", audioPublished);
        this.audioPublished = audioPublished;
    }

    /**
     * Looks up videoPublishMap under videoPublished or videoPublished:<device>; for example,
     * "cam1" reads videoPublished:cam1. An absent key gives 0.
     */
    public int getVideoPublished(String device) {
        String publish = "videoPublished";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        if (videoPublishMap.containsKey(publish)) {
            return videoPublishMap.get(publish);
        }
        return 0;
    }

    public void setVideoPublished(String device, int videoPublished) {
        String publish = "videoPublished";
        if (!TextUtils.isEmpty(device)) {
            publish += ':' + device;
        }
        videoPublishMap.put(publish, videoPublished);
    }

    public boolean isEnableDualStream() {
        return enableDualStream;
    }

    public void setEnableDualStream(boolean enableDualStream) {
        // Stored as 1 or 0 rather than as a boolean; getBoolean accepts both forms.
        properties.put("tk_enabledualstream", enableDualStream ? 1 : 0);
        this.enableDualStream = enableDualStream;
    }

    public int getTkScreenState() {
        return tkScreenState;
    }

    public void setTkScreenState(int tkScreenState) {
        properties.put("tk_screenstate", tkScreenState);
        this.tkScreenState = tkScreenState;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        if(uiVersion != null) {
            properties.put("uiversion", uiVersion);
        }
        this.uiVersion = uiVersion;
    }

    public String getTkIp() {
        return tkIp;
    }

    public void setTkIp(String tkIp) {
        if(tkIp != null) {
            properties.put("tk_ip", tkIp);
        }
        this.tkIp = tkIp;
    }

    public String getOnline() {
        return online;
    }

    /**
     * Neither the online value nor the stream type is mirrored into properties.
     */
    public void setOnline(String online) {
        this.online = online;
    }

    public TK_VIDEO_STREAM_TYPE getStreamType() {
        return streamType;
    }

    public void setStreamType(TK_VIDEO_STREAM_TYPE streamType) {
        this.streamType = streamType;
    }

    /**
     * Removing keys while iterating is allowed because a ConcurrentHashMap key-set iterator is
     * weakly consistent and does not throw ConcurrentModificationException. Matching is by
     * substring, so every key containing videoPublished or audioPublished is removed,
     * device-suffixed ones included.
     */
    public void clearPublished(){
        Set<String> keys = properties.keySet();
        for (String key : keys) {
            if(key.contains("videoPublished")){
                properties.remove(key);
            }else if(key.contains("audioPublished")){
                properties.remove(key);
            }
        }
        audioPublished = 0;
        videoPublishMap.clear();
    }

    /**
     * Clears video values from both properties and videoPublishMap; audio values remain.
     */
    public void clearVideoPublished(){
        Set<String> keys = properties.keySet();
        for (String key : keys) {
            if(key.contains("videoPublished")){
                properties.remove(key);
            }
        }
        videoPublishMap.clear();
    }

    /**
     * Clears audio keys in properties and resets the field; videoPublishMap is left untouched.
     */
    public void clearAudioPublished(){
        Set<String> keys = properties.keySet();
        for (String key : keys) {
            if(key.contains("audioPublished")){
                properties.remove(key);
            }
        }
        audioPublished = 0;
    }

    /**
     * Returns the live map rather than a copy, so writes by callers change this user.
     */
    public ConcurrentHashMap<String, Object> getProperties() {
        // device info given as a map is stored back as a JSONObject
        if(properties != null && properties.get("tk_deviceinfo") != null) {
            Object o = properties.get("tk_deviceinfo");
            if(o instanceof Map){
                properties.put("tk_deviceinfo", new JSONObject((Map) o));
            }
        }
        return properties;
    }

    /**
     * 系统版本：进房时上报的设备信息 tk_deviceinfo 里的 osversion
     */
    public String getSystemVersion() {
        // Going through getProperties first turns a map-form tk_deviceinfo into a JSONObject, so
        // both forms yield osversion. Any other type, or a missing key, gives an empty string.
        Object info = getProperties() == null ? null : getProperties().get("tk_deviceinfo");
        return info instanceof JSONObject ? ((JSONObject) info).optString("osversion") : "";
    }

    /**
     * Typed fields are not re-derived from the new map, so they can differ from its entries until
     * each is set again.
     */
    @Deprecated
    public void setProperties(ConcurrentHashMap<String, Object> properties) {
        this.properties = properties;
    }



}
