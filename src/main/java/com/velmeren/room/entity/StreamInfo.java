/*
 * Describes one media stream: its stream, extension and desktop ids, its audio, video and screen
 * flags, free-form attributes, and several fields with no serialized name. SerializedName maps the
 * ids, media flags and attributes from JSON. toJson writes back only the two ids and the two media
 * flags. getAttrMap exposes the attributes with the current media flags folded in.
 */
package com.velmeren.room.entity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class StreamInfo  {


    @SerializedName("id")
     private String streamId;
    @SerializedName("extensionId")
     private String extensionId;
    @SerializedName("desktopStreamId")
     private String desktopStreamId;
    @SerializedName("video")
     private boolean video;
    @SerializedName("audio")
     private boolean audio;
    /**
     * Fields without SerializedName are still read and written by Gson under their own field
     * names.
     */
    private boolean local;
    @SerializedName("screen")
     private boolean screen;
    @SerializedName("attributes")
    private HashMap<String,Object> attributes;
    private String type;

    private boolean enableMuteVideo;
    private boolean enableMuteAudio;

    private boolean firstAudio = true;

    private int subTime = 1;

    private int subCount = 0;
    private boolean isConnected = false;
    public StreamInfo()
    {

    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(String extensionId) {
        this.extensionId = extensionId;
    }

    public String getDesktopStreamId() {
        return desktopStreamId;
    }

    public void setDesktopStreamId(String desktopStreamId) {
        this.desktopStreamId = desktopStreamId;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isScreen() {
        return screen;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnableMuteVideo() {
        return enableMuteVideo;
    }

    public void setEnableMuteVideo(boolean enableMuteVideo) {
        this.enableMuteVideo = enableMuteVideo;
    }

    public boolean isEnableMuteAudio() {
        return enableMuteAudio;
    }

    public void setEnableMuteAudio(boolean enableMuteAudio) {
        this.enableMuteAudio = enableMuteAudio;
    }

    public boolean isFirstAudio() {
        return firstAudio;
    }

    public void setFirstAudio(boolean firstAudio) {
        this.firstAudio = firstAudio;
    }

    public int getSubTime() {
        return subTime;
    }

    public void setSubTime(int subTime) {
        this.subTime = subTime;
    }

    /**
     * Creates the map on first use and overwrites its video and audio entries with the current
     * fields on every call, so those two keys reflect the flags rather than any deserialized
     * values.
     */
    public HashMap<String, Object> getAttrMap() {
        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }
        attributes.put("video",video);
        attributes.put("audio",audio);
        return attributes;
    }

    /**
     * Only four fields go out; screen, desktopStreamId, attributes and the unannotated fields are
     * left out. A null id or extension id is dropped, because org.json put with a null value
     * removes the key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("extensionId", extensionId);
            jsonObject.put("id", streamId);
            jsonObject.put("video", video);
            jsonObject.put("audio", audio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

}
