package com.velmeren.room;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {
    private volatile int mStatus;

    private boolean isRoomPlayBack;

    private final Map<String, StreamInfo> mCompletedStream;

    private final Map<String, StreamInfo> mStreamIdToConnectionId;

    private final HashSet<String> mAudioPlaySet;

    private RoomUser myself;

    private int mOldPublishWidth;
    private int mOldPublishHeight;
    private int mOldPublishFps;

    private TKMediaEngine mMediaEngine;

    private SignalConnection signIM;

    private volatile String cacheChangeUserPropertyPublishStateToId;

    private void updatestream(VideoProfile profile, StreamInfo stream) {
        if (stream != null && mCompletedStream.containsKey(stream.getExtensionId())) {
            if (!(mOldPublishWidth == profile.getWidth() && mOldPublishHeight == profile.getHeight() && mOldPublishFps == profile.getMaxfps())) {
                XLog.i("TheDownStreamState " + "[Subscribe] [UpdateStream] extension-id: " + stream.getExtensionId() + ", stream-id: " + stream.getStreamId() + ", updatestream width" + profile.getWidth() + " height " + profile.getHeight() + " fps " + profile.getMaxfps(), TKRoomManagerImpl.class.getSimpleName(), 0);
                mOldPublishWidth = profile.getWidth();
                mOldPublishHeight = profile.getHeight();
                mOldPublishFps = profile.getMaxfps();
                JSONObject msgs = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONObject videoProfile = new JSONObject();
                JSONObject config = new JSONObject();
                try {
                    obj.put("streamId", stream.getStreamId());
                    msgs.put("type", "updatestream");
                    videoProfile.put("width", profile.getWidth());
                    videoProfile.put("height", profile.getHeight());
                    videoProfile.put("frameRate", profile.getMaxfps());
                    config.put("videoProfile", videoProfile);
                    msgs.put("config", config);
                    obj.put("msg", msgs);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                sendSignalMessage("signaling_message", null, obj);
            }
        }
    }

    /**
     * 开始播放音频流
     */
    int playAudio(final String peerId) {

        XLog.i("TheAudioRenderState " + "[PlayAudio] user-id: " + peerId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + peerId + "  mStatus != STATUS_ALLREADY", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + peerId + "   peerId is null", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (!isRoomPlayBack) {
            if (peerId.equals(this.myself.getPeerId())) {
                XLog.i("TheAudioRenderState " + "[PlayAudio]<warning> user-id: " + peerId + "  playAudio can not play self audio", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                return -1;
            }
        }
        RoomUser roomUser = getUser(peerId);
        String streamId = "";
        if (roomUser != null) {
            streamId = roomUser.getTkMainCamera();
        }
        if (!TextUtils.isEmpty(streamId)) {
            streamId = peerId + ":" + streamId;
        } else {
            streamId = peerId;
        }
        if (roomUser != null && roomUser.isSmall(peerId)) {
            streamId = streamId + ":" + "tksmall";
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(streamId);

        if (streamInfo == null) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + streamId + " no connection", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }

        streamInfo.setEnableMuteAudio(false);
        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, streamInfo.isEnableMuteVideo(), false);
        mMediaEngine.playAudio(streamId);
        getPlayingInfo(streamId).setEnableMuteAudio(false);

        getPlayStateMap(streamId, PlayType.AUDIO).setPlayAudio(true);
        return 0;
    }

    /**
     * 停止播放音频流
     */
    int unPlayAudio(final String peerId) {
        XLog.i("TheAudioRenderState " + "[UnplayAudio] user-id: " + peerId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (6 != mStatus) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + peerId + " mStatus != STATUS_ALLREADY ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + peerId + " peerId is null", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        mAudioPlaySet.remove(peerId);
        if (mMediaEngine != null) {
            if (!isRoomPlayBack) {
                if (peerId.equals(myself.getPeerId())) {
                    enableLocalAudio(false);
                    mMediaEngine.setFirstAudio(false);
                    getPlayStateMap(peerId, PlayType.AUDIO).setPublishAudio(false);
                    return 0;
                }
            }
        }
        RoomUser roomUser = getUser(peerId);
        String streamId = "";
        if (roomUser != null) {
            streamId = roomUser.getTkMainCamera();
        }
        if (!TextUtils.isEmpty(streamId)) {
            streamId = peerId + ":" + streamId;
        } else {
            streamId = peerId;
        }
        if (roomUser != null && roomUser.isSmall(peerId)) {
            streamId = streamId + ":tksmall";
            roomUser.clearAudioPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(streamId);

        if (streamInfo == null) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + streamId + "  no connection", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }

        if (streamInfo != null) {
            streamInfo.setFirstAudio(false);
            muteStream(streamInfo, streamInfo.isEnableMuteVideo(), true);
        }
        unSubscribeFromPeer(streamId);
        getPlayingInfo(streamId).setEnableMuteAudio(true);

        getPlayStateMap(streamId, PlayType.AUDIO).setPlayAudio(false);
        return 0;
    }

    int publishVideo(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Publish] VideoStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 2;
        if (this.myself.getPublishState() == 1 || this.myself.getPublishState() == 3) {
            publishState = 3;
        }
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int getChangeState(int setState) {
        int state = setState;
        if (myself.isDisableVideo() && !myself.isDisableAudio()) {
            if (state == 2) {
                state = 4;
            } else if (state == 3) {
                state = 1;
            }
        }

        if (!myself.isDisableVideo() && myself.isDisableAudio()) {
            if (state == 1) {
                state = 4;
            } else if (state == 3) {
                state = 2;
            }
        }

        if (myself.isDisableVideo() && myself.isDisableAudio()) {
            if (state != 0) {
                state = 4;
            }
        }
        XLog.i("[getChangeState] " + setState + " change " + state, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return state;
    }

    int publishAudio(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Publish] AudioStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 1;
        if (this.myself.getPublishState() == 2 || this.myself.getPublishState() == 3) {
            publishState = 3;
        }
        getPlayStateMap(this.myself.getPeerId(), PlayType.AUDIO).setPublishAudio(true);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int publishMedia(String tellWhom) {
        XLog.i("publishMedia", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        return changeUserPublish(this.myself.getPeerId(), 3, tellWhom);
    }

    int unPublishMedia(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] MediaStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        return changeUserPublish(this.myself.getPeerId(), 0, tellWhom);
    }

    int unPublishVideo(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] VideoStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 0;
        if (this.myself.getPublishState() == 3 || this.myself.getPublishState() == 1) {
            publishState = 1;
        }

        getPlayStateMap(this.myself.getPeerId(), PlayType.VIDEO).setPublishVideo(false);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int unPublishAudio(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] AudioStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 0;
        if (this.myself.getPublishState() == 3 || this.myself.getPublishState() == 2) {
            publishState = 2;
        }
        if (this.myself.isDisableVideo() || this.myself.isDisableAudio()) {
            publishState = getChangeState(this.myself.getPublishState());
        }
        getPlayStateMap(this.myself.getPeerId(), PlayType.AUDIO).setPublishAudio(false);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int changeUserPropertyByRole(int[] role, String attrKey, HashMap<String, Object> dataJson) {
        if (mStatus != 6) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        // boxed copy so that contains() compares single roles, not the whole array
        List<Integer> roleList = new ArrayList<>();
        for (int value : role) {
            roleList.add(value);
        }
        if (roleList.contains(this.myself.getRole())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (int value : role) {
            roleArray.put(value);
        }
        roleJsonMap.put("roles", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);

        JSONObject json = new JSONObject(jsonMap);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  changeUserPropertyByRole=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserPropertyByRole(int[] role, String attrKey, HashMap<String, Object> dataJson, HashMap<String, Object> toJson) {
        if (mStatus != 6) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        // boxed copy so that contains() compares single roles, not the whole array
        List<Integer> roleList = new ArrayList<>();
        for (int value : role) {
            roleList.add(value);
        }
        if (roleList.contains(this.myself.getRole())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (int value : role) {
            roleArray.put(value);
        }
        roleJsonMap.put("roles", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        if (toJson != null) {
            Object toroles = toJson.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("properties", dataJson);

        JSONObject json = new JSONObject(jsonMap);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  changeUserPropertyByRole=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int batchChangeUserProperty(String[] ids, String attrKey, HashMap<String, Object> dataJson) {
        if (mStatus != 6) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (Arrays.asList(ids).contains(this.myself.getPeerId())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }


        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (String value : ids) {
            roleArray.put(value);
        }
        roleJsonMap.put("ids", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  batchChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int batchChangeUserProperty(String[] ids, String attrKey, HashMap<String, Object> jsonString, HashMap<String, Object> toJsonString) {
        if (mStatus != 6) {
            return 2;
        }
        if (jsonString == null || jsonString.size() == 0) {
            return 3;
        }
        if (Arrays.asList(ids).contains(this.myself.getPeerId())
                && jsonString.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) jsonString.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (String value : ids) {
            roleArray.put(value);
        }
        roleJsonMap.put("ids", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        if (toJsonString != null) {
            Object toroles = toJsonString.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("properties", jsonString);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  batchChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, String name, Object jsonString) {
        if (mStatus != 6) {
            return 2;
        }
        if (TextUtils.isEmpty(name) || jsonString == null) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if ("publishstate".equals(name)) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) jsonString));
                }
            }
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(name, jsonString);
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", jsonMap);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, String name, Object jsonString, HashMap<String, Object> toJsonString) {
        if (mStatus != 6) {
            return 2;
        }
        if (TextUtils.isEmpty(name) || jsonString == null) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if ("publishstate".equals(name)) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) jsonString));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(name, jsonString);
        HashMap<String, Object> parms = new HashMap<>();
        if (toJsonString != null) {
            Object toroles = toJsonString.get("toRoles");
            if (toroles != null) {
                parms.put("toRoles", toroles);
            }
        }
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", jsonMap);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, HashMap<String, Object> dataJson) {
        if (mStatus != 6) {
            if (!(this.signIM != null && this.signIM.connected())) {
                return 2;
            }
        }

        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if (dataJson.containsKey("publishstate")) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) dataJson.get("publishstate")));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }

        HashMap<String, Object> parms = new HashMap<>();
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", dataJson);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, HashMap<String, Object> dataJson, HashMap<String, Object> toJson) {
        if (mStatus != 6) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if (dataJson.containsKey("publishstate")) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) dataJson.get("publishstate")));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }

        HashMap<String, Object> jsonMap = new HashMap<>();
        if (toJson != null) {
            Object toroles = toJson.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("id", id);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }
}
