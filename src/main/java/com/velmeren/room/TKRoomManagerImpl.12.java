package com.velmeren.room;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.ParticipantEvictedEntity;
import com.velmeren.signaling.entity.ParticipantJoinedEntity;
import com.velmeren.signaling.entity.ParticipantLeftEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

/**
 * velmeren room sdk 核心 SDK
 *
 */
@SuppressWarnings({"JavaDoc","unused"})
public class TKRoomManagerImpl implements
        TKMediaEngine.Observer,
        RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {

    /**
     * 房间ID
     */
    private volatile String mRoomId;

    /**
     * 房间相关内容,用户列表等
     */

    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private final Map<String, StreamInfo> mCompletedStream;

    /**
     * 自己
     */
    private RoomUser myself;

    private String mRecordFilePath;

    /**
     * 禁用被踢出后自动退出房间标志
     */
    private boolean disableAutoLeaveRoom;
    /**
     * 音视频核心类
     */
    private TKMediaEngine mMediaEngine;

    /**
     * 回调接口
     */
    private TKRoomManagerObserver mRoomManagerObserver;
    /**
     * 回放状态变量
     */

    private boolean isRoomPlayBack;

    /**
     * 判断是否有白板内核
     */
    private boolean mTkHasWhiteboard;

    private void handlePublishStateChange(final RoomUser user, final String deviceId) {
        final String finalCameraId = getCameraId(deviceId);
        final int newaudio = user.audioStatus();
        final int newvideo = user.videoStatus(finalCameraId);

        final int audioPublished = user.getAudioPublished();
        final int videoPublished = user.getVideoPublished(finalCameraId);

        String uid = user.getPeerId();

        XLog.i("handlePublishStateChange user-id: " + uid, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (TextUtils.isEmpty(finalCameraId)) {
            if (user.getProperties().get("publishstate") != null) {
                user.setPublishState((int) user.getProperties().get("publishstate"));
            }
        } else {
            uid += ":" + finalCameraId;
            if (finalCameraId.equals(user.getTkMainCamera())) {
                if (user.getProperties().get("publishstate:" + finalCameraId) != null) {
                    user.setPublishState((int) user.getProperties().get("publishstate:" + finalCameraId));
                }
            }
        }


        if (user.getPublishState(finalCameraId) == 0 && mMediaEngine != null && (!uid.equals(myself.getPeerId()) || isRoomPlayBack)) {
            mMediaEngine.closeConnection(uid);

        }

        PlayingInfo playingInfo = getPlayingInfo(uid);
        if (playingInfo != null) {
            if (newaudio == 0) {
                playingInfo.setEnableMuteAudio(true);
            }
            if (newvideo == 0) {
                playingInfo.setEnableMuteVideo(true);
            }
        }


        XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",device-id: " + finalCameraId +
                        ",videoPublished= " + videoPublished + " newvideo =" + newvideo + " mCompletedStream.containsKey(exId): " + mCompletedStream.containsKey(uid) + " user.getPublishState(): " + user.getPublishState(),
                "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if ((mStreamIdToConnectionId.containsKey(uid) && newvideo == 1) || newvideo == 0) {
            if (videoPublished != newvideo) {
                user.setVideoPublished(finalCameraId, newvideo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            if (!TextUtils.isEmpty(finalCameraId)) {
                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), newvideo, finalCameraId);
                            } else {
                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), newvideo);
                            }
                        }
                    }
                });
            }
        }

        XLog.i("TheStreamEvent [AudioStatus] user-id: " + user.getPeerId() + ",audioPublished = " + audioPublished + "newaudio =" + newaudio + " mStreamIdToConnectionId.containsKey(exId): " + mStreamIdToConnectionId.containsKey(uid) + " user.getPublishState(): " + user.getPublishState(),
                "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if ((mStreamIdToConnectionId.containsKey(uid) && newaudio == 1) || newaudio == 0) {
            if (audioPublished != newaudio) {

                user.setAudioPublished(newaudio);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUserAudioStatus(user.getPeerId(), newaudio);
                        }
                    }
                });
            }
        }
    }

    private void handDisableVideo() {
        if (myself.getPublishState() != 0 && myself.isDisableVideo()) {
            changeUserPublish(myself.getPeerId(), getChangeState(myself.getPublishState()), "__all");
            unPlayVideo(myself.getPeerId());
        }
    }

    private void onUserKickOut(Object[] args) {
        if (!mRoomId.endsWith(":playback")) {
            final JSONObject finalJson = (JSONObject) args[0];
            final ParticipantEvictedEntity participant = finalJson == null ? null : JsonUtils.jsonToInstance(finalJson.toString(), ParticipantEvictedEntity.class);
            if (participant != null) {
                String fromID = participant.getFromId();
                try {
                    if (!"__TKServer".equals(fromID)) {
                        if (getUser(fromID) != null) {
                            Map<String, Object> properties1 = getUser(fromID).getProperties();
                            JSONObject object = new JSONObject();
                            for (String key : properties1.keySet()) {
                                object.put(key, properties1.get(key));
                            }
                            finalJson.put("properties", object);
                        }
                    }
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                XLog.i("onUserKickOut onParticipantEvicted  = " + finalJson.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1012, finalJson);
                        }
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onKickedout(finalJson);
                }
            });
            if (!disableAutoLeaveRoom) {
                XLog.i("TheActiveState [Leave] KickOut = " + (finalJson != null ? finalJson.toString() : ""), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                leaveRoom();
            }
        }
    }

    private void onUserJoin(Object[] args) {
        final JSONObject data = (JSONObject) args[0];
        ParticipantJoinedEntity participant = JsonUtils.jsonToInstance(data.toString(), ParticipantJoinedEntity.class);
        try {
            participant.getRoomUser().setProperties(AppRtcUtils.jsonToMap1(new JSONObject(data.optJSONObject("properties").toString())));
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        String peerID = participant.getId();
        XLog.i("participantJoined peerId = " + peerID, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        RoomUser user = participant.getRoomUser();
        if (user == null) {
            user = new RoomUser();
        }
        user.setPeerId(peerID);
        mRoomUsers.put(user.getPeerId(), user);
        XLog.i("onUserJoin roomusers.put " + user.getNickName(), "TKRoomManagerImpl", 0);
        final RoomUser finalUser = user;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onUserJoined(finalUser, false);
                }
                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1006, finalUser, false, data);
                }
            }
        });
    }

    private void onUserLeft(Object[] args, String from) {
        String id = String.valueOf(args[0]);
        int leaveReason = 0;
        if (args.length > 1) {
            leaveReason = (int) args[1];
        }
        XLog.i("participantLeft " + id + "  leaveReason: " + leaveReason, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (id.contains("fromID")) {
            id = JsonUtils.jsonToInstance(id, ParticipantLeftEntity.class).getFromId();
        }
        if (mRoomUsers.containsKey(id)) {
            getPlayingInfo(id).setEnableMuteAudio(true);
            getPlayingInfo(id).setEnableMuteVideo(true);

            final RoomUser user = mRoomUsers.get(id);
            if (from.equals("signalConnection_im")) {
                if (!id.equals(myself.getPeerId())) {
                    final String finalId = id;
                    final int finalLeaveReason = leaveReason;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTkHasWhiteboard) {
                                TKNotificationCenter.getInstance().postNotificationName(1007, user, finalId, finalLeaveReason);
                            }
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onUserLeft(user, finalLeaveReason);
                            }
                        }
                    });
                }
            } else {
                if (user != null) {
                    for (Object o : user.getProperties().keySet()) {
                        String key = (String) o;
                        if (key.startsWith("publishstate")) {
                            // 1 或 3 含音频，2 或 3 含视频
                            final int videoAudioStatus = (int) user.getProperties().get(key);
                            if (videoAudioStatus == 1 || videoAudioStatus == 3) {
                                user.setAudioPublished(0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            XLog.i("TheStreamEvent [AudioStatus] user-id: " + user.getPeerId() + ",onUserAudioStatus = 0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            mRoomManagerObserver.onUserAudioStatus(user.getPeerId(), 0);
                                        }
                                    }
                                });
                            }
                            String deviceId = "";
                            String newKey = key.replace(":tksmall", "");
                            if (newKey.contains(":")) {
                                String[] keys = newKey.split(":");
                                if (keys.length > 1) {
                                    deviceId = keys[1];
                                } else {
                                    XLog.i("onUserLeft key = " + newKey, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                                if (videoAudioStatus == 2 || videoAudioStatus == 3) {
                                    final String finalDeviceId = deviceId;
                                    XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",device-id: " + deviceId + ",status =0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver != null) {

                                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), 0, finalDeviceId);
                                            }
                                        }
                                    });
                                }
                            } else if (videoAudioStatus == 2 || videoAudioStatus == 3) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",status =0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), 0);
                                        }
                                    }
                                });
                            }
                        }

                    }
                    if (mMediaEngine != null) {
                        mMediaEngine.deleteConnection(user.getPeerId());
                    }
                }
                if (TextUtils.isEmpty(mRecordFilePath) && leaveReason == 0) {
                    mRoomUsers.remove(id);
                }
                final String finalId = id;
                final int finalLeaveReason = leaveReason;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1007, user, finalId, finalLeaveReason);
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUserLeft(user, finalLeaveReason);
                        }
                    }
                });
            }
        }
    }

}
