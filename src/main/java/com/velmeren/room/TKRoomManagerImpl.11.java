package com.velmeren.room;
import android.text.TextUtils;

import com.velmeren.base.json.GsonExclusionStrategy;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.RemoteMessageEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.TxUserUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.SessionDescription;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {
    /**
     * 关于音频质量品质的设置
     */
    private int bitrate;
    private int sampleRate;
    private int stereo;

    private RoomUser myself;
    private TKRoomManagerObserver mRoomManagerObserver;
    //房间配置信息
    private int mRoomType;
    private int mRoomVideoFps;
    private int mRoomVideoMaxBps;
    private int mRoomScreenMaxBps;
    private volatile boolean mMsgCacheFlag;
    private List<String> mMsgCache;
    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, String> mPublishStreamConnectionToStreamId;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private int mPublishCount;
    private int publishState;
    private TKAppScene mAppScene;
    private TKMediaEngine mMediaEngine;
    private boolean mJoinedLive;
    private int mPublishTime;
    private boolean mTkHasWhiteboard;
    private boolean isRoomPlayBack;

    /**
     * 处理媒体服务器回来的answer，把sdp交给媒体引擎
     */
    private void handleAnswer(String streamId, String sdp) {
        SessionDescription.Type type = SessionDescription.Type.ANSWER;
        String extensionId;
        if (mPublishStreamConnectionToStreamId.containsValue(streamId)) {
            extensionId = getConnectionIdByStreamId(mPublishStreamConnectionToStreamId, streamId);
        } else {
            StreamInfo streamInfo = getStreamByStreamId(streamId);
            if (streamInfo != null) {
                extensionId = streamInfo.getExtensionId();
            } else {
                extensionId = null;
            }
        }
        if (!TextUtils.isEmpty(extensionId)) {
            if (TextUtils.isEmpty(extensionId)) {
                return;
            }
            String state = sdpCandidateReplaceIp(sdp)
                    .replace("a=rtpmap:111 opus/48000/2",
                            "a=rtpmap:111 opus/48000/2\na=fmtp:111 minptime=10;" + "useinbandfec=1;maxaveragebitrate=" + bitrate + ";maxplaybackrate=" + sampleRate + ";stereo=" + stereo);
            if (TextUtils.equals(extensionId, myself.getPeerId())) {
                String text = "TheUpStreamState [Publish] [ReceiveAnswer]";
                XLog.i(text + " " +
                        "extension-id: " + extensionId + " stream-id: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            } else {
                String text = "TheDownStreamState [Subscribe] [ReceiveAnswer]";
                XLog.i(text + " " +
                        "extension-id: " + extensionId + " stream-id: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            if (!TextUtils.isEmpty(extensionId) && mMediaEngine != null) {
                mMediaEngine.processAnswer(new SessionDescription(type, state), extensionId, streamId);
            }
        }
    }

    private void handleReady(String streamId) {

        String extensionId = null;
        StreamInfo streamInfo = null;
        if (hasStream(mStreamIdToConnectionId, streamId)) {
            streamInfo = getStreamByStreamId(streamId);
            if (streamInfo != null) {
                extensionId = streamInfo.getExtensionId();
            }
        }
        if (!TextUtils.isEmpty(extensionId) && streamInfo != null) {
            String peerid = extensionId;
            if (peerid.contains(":")) {
                peerid = peerid.substring(0, peerid.indexOf(":"));
            }
            if (isRoomPlayBack || !peerid.equals(myself.getPeerId())) {
                streamInfo.setConnected(true);
                streamInfo.setSubTime(1);
            } else {//publish
                mPublishTime = 1;
                mPublishCount = 0;
            }
            mMediaEngine.setLocalVideoBitrate(extensionId, extensionId.equals(myself.getPeerId() + ":" + "screen") ? mRoomScreenMaxBps : mRoomVideoMaxBps, mAppScene);
            mCompletedStream.put(extensionId, streamInfo);
            //更新参数到媒体基础结构
            VideoProfile videoProfile = new VideoProfile();
            videoProfile.setWidth(getRoomVideoW());
            videoProfile.setHeight(getRoomVideoH());
            videoProfile.setMaxfps(mRoomVideoFps);
            updatestream(videoProfile, streamInfo);
            if (!isRoomPlayBack && (extensionId.equals(myself.getPeerId())) && myself.getPublishState() == 0) {
                unpublishStream(myself.getPeerId(), "video");
            }
            if (TextUtils.equals(extensionId, myself.getPeerId())) {
                XLog.i("TheUpStreamState [Publish] <success> " + "extension-id: " + extensionId + ", stream-id:" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            } else {
                XLog.i("TheDownStreamState [Subscribe] <success> " + "extension-id: " + extensionId + ", stream-id:" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            // 自动订阅音视频时交给onUserPublishChange处理
            if (getEnableAutoSubscribeAv()) {
                onUserPublishChange(extensionId, streamInfo);
            } else {
                //出回调给app
                String finalConnectionId = extensionId;
                StreamInfo finalStream = streamInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalConnectionId.endsWith(":screen")) {
                            mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                            XLog.i("TheStreamEvent [ScreenStatus] user-id: " + finalConnectionId + ", status =1 streamId: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                });

            }
        }

    }

    /**
     * 媒体信令消息：answer，ready，candidate
     */

    private void onSignalingMessage(Object[] args) {
        JSONObject obj = (JSONObject) args[0];
        if (!obj.has("mess")) return;

        JSONObject mess = obj.optJSONObject("mess");
        if (!mess.has("type")) return;

        String candidate = mess.optString("candidate");
        //没有streamId时用peerId
        String streamId = obj.optString("streamId");
        if (TextUtils.isEmpty(streamId)) {
            streamId = obj.optString("peerId");
        }
        String sdp = mess.optString("sdp");
        String type = mess.optString("type");

        switch (type) {
            case "ready":
                handleReady(streamId);
                break;
            case "answer":
                handleAnswer(streamId, sdp);
                break;
            case "candidate":
                handleCandidate(streamId, candidate);
                break;
        }


    }

    /**
     * 处理pubmsg；历史消息在mMsgCacheFlag未置位前先缓存起来
     */

    private void onPubMsg(final Object[] args, boolean isHistory) {
        JSONObject obj = (JSONObject) args[0];
        RemoteMessageEntity actual = JsonUtils.jsonToInstance(obj.toString(), RemoteMessageEntity.class, new GsonExclusionStrategy(),
                new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
        if ("ClassBegin,OnlyAudioRoom,BigRoom,OnPushStream".contains(actual.getName())) {
            XLog.i("onPubMsg data = " + obj.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        if (!mMsgCacheFlag && isHistory) {
            if (mMsgCache == null) {
                mMsgCache = new ArrayList<>();
            }
            mMsgCache.add(obj.toString());
        } else {
            onRemoteMessage(true, isHistory, actual, obj);
        }
    }

    /**
     * 处理delmsg
     */
    private void onDelMsg(final Object[] args) {
        JSONObject obj = (JSONObject) args[0];
        RemoteMessageEntity actual = JsonUtils.jsonToInstance(obj.toString(), RemoteMessageEntity.class, new GsonExclusionStrategy(),
                new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
        if ("ClassBegin,OnlyAudioRoom,BigRoom,OnPushStream".contains(actual.getName())) {
            XLog.i("onDelMsg data = " + obj.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        onRemoteMessage(false, false, actual, obj);
    }

    private boolean interceptMsg(final RemoteMessageEntity msg) {
        String toId = msg.getToID();
        String fromId = msg.getFromID();
        // 角色98、99单独判断
        if (myself.getRole() == 98 || myself.getRole() == 99) {
            if (!myself.getPeerId().equals(toId)) {
                if ("__allExceptAuditor".equals(toId) || "__allExceptAuditorAndSender".equals(toId)) {
                    return !myself.getPeerId().equals(fromId);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (myself.getPeerId().equals(toId)) {
            //消息指定发给我时不拦截
            return false;
        } else if ("__allSuperUsers".equals(toId)) {
            //发给超级用户的消息，非这些角色且不是自己发的则拦截
            boolean b = myself.getRole() != 0 && myself.getRole() != 1
                    && myself.getRole() != 4 && myself.getRole() != 30
                    && myself.getRole() != 31;
            return b && !myself.getPeerId().equals(fromId);
        } else if ("__none".equals(toId)) {
            return true;
        } else if ("__group".equals(toId)) {
            return false;
        } else if (!"__allExceptSender".equals(toId) && !"__all".equals(toId)
                && !"__allExceptAuditorAndSender".equals(toId)
                && !"__allExceptAuditor".equals(toId)) {
            return !myself.getPeerId().equals(fromId);
        } else {
            return false;
        }
    }

    /**
     * 处理用户属性变化
     */
    private void onSetProperty(Object[] args) {
        JSONObject jsonObject = (JSONObject) args[0];
        String id = jsonObject.optString("id");
        String fromID = jsonObject.optString("fromID");

        //把属性写入roomuser
        if (jsonObject.has("properties")) {
            JSONObject properties = jsonObject.optJSONObject("properties");
            if (id.equals(myself.getPeerId()) && properties != null) {
                XLog.i("onSetProperty peerId = " + id + " fromId = " + fromID + " properties = " + properties.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            RoomUser user = mRoomUsers.get(id);

            if (user == null && TK_ROOM_TYPE.isIMClass(mRoomType)) {
                if (args[0] instanceof JSONObject && ((JSONObject) args[0]).optJSONObject("properties") != null)
                    user = TxUserUtils.getTxJsonToUser(((JSONObject) args[0]).optJSONObject("properties").optJSONObject("data"));
                if (user != null)
                    mRoomUsers.put(user.getPeerId(), user);
            }

            //自己的属性变化：推流、发布权限、角色等
            if (!isRoomPlayBack && properties != null && myself.getPeerId().equals(id)) {
                user = myself;
                //重新打开视频
                if (properties.has("hasvideo")
                        && myself.getPublishState() > 1 && myself.getPublishState() < 4) {
                    if (properties.optBoolean("hasvideo")) {
                        myself.setHasVideo(true);
                        publishStream(myself.getPeerId(), "video");
                    }

                }
                //重新打开音频
                if ((properties.has("hasaudio") && myself.getPublishState() == 1)
                        || myself.getPublishState() == 3) {
                    if (properties.optBoolean("hasaudio")) {
                        myself.setHasVideo(true);
                        enableLocalAudio(true);
                    }
                }
                //变更发布权限
                if (properties.has("publishstate")) {
                    publishState = properties.optInt("publishstate");
                    int changeState = getChangeState(publishState);
                    if (changeState != publishState) {
                        changeUserPublish(myself.getPeerId(), changeState, "__all");
                    } else {
                        connectionSocket(publishState, TextUtils.equals(myself.getPeerId(), fromID));
                    }
                }
                //切换到直播角色，请求历史消息
                if (properties.has("role") && properties.optInt("role") == 2) {
                    if (mRoomType == 4
                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                        if (!mJoinedLive) {
                            mJoinedLive = true;
                            requestGetHistory();
                        }
                    }
                }
                //切换到下麦，断开自己的直播
                if (properties.has("role") && properties.optInt("role") == 98) {
                    if (mRoomType == 4
                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                        if (mJoinedLive) {
                            for (String streamkey : mCompletedStream.keySet()) {
                                if (mCompletedStream.get(streamkey) == null) {
                                    continue;
                                }
                                unsubscribe(mCompletedStream.get(streamkey));
                                String peerid_type = mCompletedStream.get(streamkey).getExtensionId();
                                //根据拉流id获取对应在roomuser里的属性内容
                                if (mCompletedStream.get(peerid_type) != null) {
                                    String peerid = peerid_type;
                                    // 从extension id中取出peer id
                                    if (mRoomType == 4
                                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                                        if (peerid.endsWith(":media")) {
                                            peerid = peerid.replace(":media", "");
                                        }
                                        if (peerid.endsWith(":screen")) {
                                            peerid = peerid.replace(":screen", "");
                                        }
                                        if (peerid.endsWith(":file")) {
                                            peerid = peerid.replace(":file", "");
                                        }
                                        if (peerid.contains(":")) {
                                            peerid = peerid.substring(0, peerid.indexOf(":"));
                                        }
                                    }
                                    final RoomUser roomuser = mRoomUsers.get(peerid);
                                    if (roomuser != null) {
                                        String finalPeerid = peerid;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (roomuser.getPublishState() >= 2) {
                                                    XLog.i("TheStreamEvent [VideoStatus] " + "user-id: " + finalPeerid + ",status =" + 0, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                                    if (mRoomManagerObserver != null) {
                                                        mRoomManagerObserver.onUserVideoStatus(finalPeerid, 0);
                                                    }
                                                }
                                                if (roomuser.getPublishState() >= 1) {
                                                    XLog.i("TheStreamEvent [AudioStatus] " + "user-id: " + finalPeerid + "," + "onUserAudioStatus = " + 0, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                                    if (mRoomManagerObserver != null) {
                                                        mRoomManagerObserver.onUserAudioStatus(finalPeerid, 0);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            if (mMediaEngine != null && id.equals(myself.getPeerId())) {
                                mMediaEngine.detachRendererFromPeer(myself.getPeerId());
                                if (myself.getPeerId().endsWith(":tksmall")) {
                                    mMediaEngine.stopLocalSmallMedia();
                                } else {
                                    mMediaEngine.stopLocalMedia();
                                }
                            }
                            XLog.i("onSetProperty " + "completedStream.clear()", TKRoomManagerImpl.class.getSimpleName(), 0);
                            mCompletedStream.clear();
                            mJoinedLive = false;
                        }

                    }
                }
            }

            if (user == null) {
                XLog.i("onSetProperty" + " user == null, peerid: " + id + " properties: " + (properties != null ? properties.toString() : ""), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }

            if (properties.has("role")) {
                user.setRole(properties.optInt("role"));
            }
            if (properties.has("raisehand")) {
                user.setRaiseHand(properties.optBoolean("raisehand"));
                user.setRaiseHandTs(jsonObject.optLong("ts"));
                XLog.i("raisehand " + jsonObject.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (!isRoomPlayBack && user.getPeerId().equals(myself.getPeerId())) {
                    changeUserProperty(user.getPeerId(),
                            "__none",
                            "raisehand_ts",
                            jsonObject.optLong("ts"));
                }
            }
            if (properties.has("hasaudio")) {
                user.setHasAudio(properties.optBoolean("hasaudio"));
            }
            if (properties.has("hasvideo")) {
                user.setHasVideo(properties.optBoolean("hasvideo"));
            }
            if (properties.has("tk_vicecamera")) {
                user.setTkViceCamera(properties.optString("tk_vicecamera"));
            }
            if (properties.has("tk_maincamera")) {
                String oldCamera = user.getTkMainCamera();
                String newCamera = properties.optString("tk_maincamera");
                if (!TextUtils.isEmpty(newCamera)) {
                    StreamInfo stream = mCompletedStream.get(user.getPeerId() + ":" + oldCamera);
                    if (stream != null) {
                        if (stream.isEnableMuteAudio()) {
                            unPlayAudio(user.getPeerId());
                        } else {
                            playAudio(user.getPeerId());
                        }
                    }
                    user.setTkMainCamera(newCamera);
                }

            }

            if (properties.has("candraw")) {
                user.setCanDraw(properties.optBoolean("candraw"));
            }
            if (properties.has("canshare")) {
                user.setCanShare(properties.optBoolean("canshare"));
            }
            if (properties.has("tk_disableaudio")) {
                user.setDisableAudio(properties.optBoolean("tk_disableaudio", false));
            }

            if (properties.has("tk_disablevideo")) {
                boolean disableVideo = properties.optBoolean("tk_disablevideo", false);
                user.setDisableVideo(disableVideo);
                handDisableVideo();
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onVideoDeviceDisableStateChanged(user.getPeerId(), disableVideo);
                }
            }

            if (properties.has("tk_enabledualstream")) {
                user.setEnableDualStream(properties.optInt("tk_enabledualstream") == 1);
            }
            //roomuser 一般性的属性，可以直接封装到map里面去。
            Map<String, Object> attrs = null;
            Iterator<String> keys = properties.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // 跳过自己的data属性，以及自己发给自己的publishstate
                boolean peerIDAndKeyIsData = !isRoomPlayBack && myself.getPeerId().equals(id) && "data".equals(key);
                boolean keySourcePeerIDAndIsPubstate = TextUtils.equals(myself.getPeerId(), id) && TextUtils.equals(myself.getPeerId(), fromID) && "publishstate".equals(key);
                if (peerIDAndKeyIsData || keySourcePeerIDAndIsPubstate)
                    continue;
                user.getProperties().put(key, properties.opt(key));
            }

            try {
                attrs = (Map<String, Object>) AppRtcUtils.jsonToMap(properties);
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                e.printStackTrace();
            }

            final RoomUser finalUser = user;
            final String finalFromID = fromID;
            final Map<String, Object> finalAttrs = attrs;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //有白板时通知白板
                    if (mTkHasWhiteboard) {
                        TKNotificationCenter.getInstance().postNotificationName(1008, finalUser, finalAttrs, finalFromID, jsonObject);
                    }
                }
            });

            // 处理发布状态相关的属性
            keys = properties.keys();
            String propkey;
            while (keys.hasNext()) {
                propkey = keys.next();
                if (propkey.startsWith("publishstate")) {
                    handlePublishStateChange(finalUser, propkey);
                }
            }

            final Map<String, Object> finalAttrs2 = attrs;
            runOnUiThread(() -> {
                //主动通知改变
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onUserPropertyChanged(finalUser, finalAttrs2, finalFromID);
                }
            });
        }
    }

    String getCameraIdKey(String cameraId) {
        if (!TextUtils.isEmpty(cameraId)) {
            return "videoPublished:" + cameraId;
        }
        return "videoPublished";
    }

    // 取第一个":"之后的部分作为摄像头id
    String getCameraId(String key) {
        if (key.contains(":") && key.lastIndexOf(":") != key.length()) {
            return key.substring(key.indexOf(":") + 1);
        }
        return "";
    }


}
