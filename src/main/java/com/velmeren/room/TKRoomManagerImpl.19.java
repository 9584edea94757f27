package com.velmeren.room;

import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {

    private TKMediaEngine mMediaEngine;
    private TKRoomManagerObserver mRoomManagerObserver;
    private RoomUser myself;
    private int mRoomType;
    private final Map<String, RoomUser> mRoomUsers;
    private volatile int mStatus;
    private final Map<String, String> mPublishStream;
    private final Map<String, String> mPublishStreamConnectionToStreamId;
    private final Map<String, StreamInfo> mCompletedStream;

    private int unpublishStream(String connectionid, String minor) {
        if (mStatus != 6) {
            return 2;
        }

        if (!mPublishStreamConnectionToStreamId.containsKey(connectionid)) {
            return 6;
        }

        String minorType = minor;
        if (TextUtils.isEmpty(minorType)) {
            minorType = "video";
        }

        XLog.i("unpublish connectionId = " + connectionid + " type = " + minor, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (connectionid.endsWith(":tksmall")) {
            minorType += ":tksmall";
            changeUserProperty(myself.getPeerId(), "__allExceptSender", "tk_enabledualstream", 0);
        }
        sendSignalMessage("unpublish", minorType, mPublishStreamConnectionToStreamId.get(connectionid));
        mPublishStream.remove(connectionid);
        mPublishStreamConnectionToStreamId.remove(connectionid);
        if (mMediaEngine != null) {
            mMediaEngine.closeConnection(connectionid);
        }
        return 0;
    }

    private void ackUnpublishVideo(Object[] args) {
        int error = (int) args[0];
        PlayState mPlayerState = getPlayStateMap(myself.getPeerId(), PlayType.VIDEO);
        mPlayerState.setPublishVideo(false);
        XLog.i("unpublish_Ack errorCode = " + error, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (error != 0)
            XLog.i((String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private void ackUnpublishSmallVideo(Object[] args) {
        int error = (int) args[0];
        XLog.i("unpublishSmall_Ack errorCode" + error, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (error != 0)
            XLog.i((String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private int subscribeFromPeer(JSONObject streamJSONArray) {
        if (mStatus != 6) {
            XLog.e("TheDownStreamState [Subscribe] failed mStatus != STATUS_ALLREADY, mStatus:" + mStatus, "TKRoomManagerImpl", 0);
            return 2;
        }
        final String extensionId = streamJSONArray.optString("extensionId");
        final String streamId = streamJSONArray.optString("id");
        XLog.i("subscribeFromPeer extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (mMediaEngine.getConnection(extensionId) != null && mCompletedStream.get(extensionId) != null) {
            if ((mRoomType == 4
                    || TK_ROOM_TYPE.isIMClass(mRoomType)) && myself.getRole() != -1) {
                final RoomUser roomuser = mRoomUsers.get(extensionId);
                if (roomuser != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (roomuser.getPublishState() >= 2) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + extensionId + ",status =1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserVideoStatus(extensionId, 1);
                            }
                            if (roomuser.getPublishState() >= 1) {
                                XLog.i("TheStreamEvent [AudioStatus] user-id: " + extensionId + ",onUserAudioStatus = 1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserAudioStatus(extensionId, 1);
                            }
                        }
                    });

                    return 0;
                }
            }
        }

        boolean hasVideo = streamJSONArray.optBoolean("video");
        boolean hasAudio = streamJSONArray.optBoolean("audio");

        mMediaEngine.createPeerConnection(extensionId, false, hasAudio, hasVideo);
        JSONObject downstreamObj = new JSONObject();
        try {
            downstreamObj.put("streamId", streamId);
            downstreamObj.put("browser", "chrome-stable");
            downstreamObj.put("video", hasVideo);
            downstreamObj.put("audio", hasAudio);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <requested> extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("subscribe", streamId, downstreamObj, null);
        return 0;

    }

    private void ackSubscribe(Object[] args, final String streamId) {
        int subscribeError = (int) args[0];
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <responded>  stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (subscribeError != 0) {
            XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <responded> ackSubscribe stream-id:" + streamId + " , subscribeError= " + subscribeError + " , errorDes: " + (String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            final StreamInfo stream = getStreamByStreamId(streamId);
            if (stream != null && subscribeError != 3) {
                // retry later, doubling the delay until it reaches 8 seconds
                ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
                schedule.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (stream.getSubTime() == 4)
                            checkProxy();
                        subscribe(stream);
                        if (stream.getSubTime() < 8)
                            stream.setSubTime(stream.getSubTime() << 1);
                    }
                }, stream.getSubTime() * 1000L, TimeUnit.MILLISECONDS);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null)
                            mRoomManagerObserver.onError(41, "streamId = " + streamId);
                    }
                });

            }


        } else {
            if (args[1] instanceof Boolean && (boolean) args[1]) {
                StreamInfo stream = getStreamByStreamId(streamId);
                if (mMediaEngine != null && stream != null)
                    mMediaEngine.generateOffer(stream.getExtensionId(), false, stream.isAudio(), stream.isVideo());
            }
        }

    }

    private int subscribe(StreamInfo stream) {
        if (mStatus != 6) {
            return 2;
        }

        if (stream == null || TextUtils.isEmpty(stream.getExtensionId()) || TextUtils.isEmpty(stream.getStreamId())) {
            return 3;
        }

        String extensionId = stream.getExtensionId();
        String streamId = stream.getStreamId();

        XLog.i("subscribe extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (extensionId.endsWith(":media")) {
            extensionId = extensionId.replace(":media", "");
        }

        if (mMediaEngine.getConnection(extensionId) != null && mCompletedStream.get(extensionId) != null) {
            if (mRoomType == 4
                    || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                final RoomUser roomuser = mRoomUsers.get(extensionId);
                if (roomuser != null) {
                    final String finalExtensionId = extensionId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (roomuser.getPublishState() >= 2) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + finalExtensionId + ",status =1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserVideoStatus(finalExtensionId, 1);
                            }
                            if (roomuser.getPublishState() >= 1) {
                                XLog.i("TheStreamEvent [AudioStatus] user-id: " + finalExtensionId + ",onUserAudioStatus = 1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserAudioStatus(finalExtensionId, 1);
                            }
                        }
                    });

                    return 0;
                }
            }
        }

        JSONObject downstreamObj = new JSONObject();
        try {
            downstreamObj.put("streamId", streamId);
            downstreamObj.put("browser", "chrome-stable");
            downstreamObj.put("video", stream.isVideo());
            downstreamObj.put("audio", stream.isAudio());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <requested> extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("subscribe", streamId, downstreamObj, null);
        return 0;
    }

    private int unSubscribeFromPeer(JSONObject streamJSONArray) {
        if (mStatus != 6) {
            return 2;
        }
        String streamId = streamJSONArray.optString("id");
        StreamInfo stream = getStreamByStreamId(streamId);
        if (stream == null)
            return 2;
        String extensionId = stream.getExtensionId();
        if (extensionId.equals(myself.getPeerId()))
            return 0;
        if (mMediaEngine != null)
            mMediaEngine.closeConnection(extensionId);

        if (extensionId.endsWith(":media"))
            extensionId = extensionId.replace(":media", "");
        if (extensionId.endsWith(":screen"))
            extensionId = extensionId.replace(":screen", "");
        if (extensionId.endsWith(":file"))
            extensionId = extensionId.replace(":file", "");

        String sender = extensionId;
        if (extensionId.contains(":")) {
            sender = extensionId.substring(0, sender.indexOf(":"));
        }
        sender += "_webcam";

        Map<String, Object> extensionJsonObject = new HashMap<>();
        extensionJsonObject.put("sender", sender);
        JSONObject jsonEx = new JSONObject(extensionJsonObject);
        XLog.i("unsubscribe streamId = " + streamId + jsonEx.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("unsubscribe", streamId, streamId);

        return 0;
    }

    private int unsubscribe(StreamInfo stream) {
        if (mStatus != 6) {
            return 2;
        }
        if (stream == null || TextUtils.isEmpty(stream.getExtensionId()) || TextUtils.isEmpty(stream.getStreamId())) {
            return 3;
        }
        String extensionId = stream.getExtensionId();
        if (extensionId.equals(myself.getPeerId()))
            return 0;
        String streamId = stream.getStreamId();
        if (mMediaEngine != null)
            mMediaEngine.closeConnection(extensionId);
        XLog.i("unsubscribe streamId = " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("unsubscribe", streamId, streamId);
        return 0;
    }

    private void ackGetStreamStats(Object[] args) {
        XLog.i("ackGetStreamStats", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        final int errorCode = (int) args[0];
        if (errorCode != 0) {
            XLog.i("ackGetStreamStats=" + (String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onGetStreamStatus(errorCode, null);
                }
            });
            return;
        }

        JSONObject newStarts = null;
        try {
            JSONObject streamStarts = (JSONObject) args[1];
            XLog.i("ackGetStreamStats streamStarts" + streamStarts.toString(), "TKRoomManagerImpl", 0);
            Iterator<String> iterator = streamStarts.keys();
            newStarts = new JSONObject();
            while (iterator.hasNext()) {
                String key = iterator.next();
                RoomUser user = mRoomUsers.get(key);
                JSONObject newStat = new JSONObject();
                JSONObject jsonObject = streamStarts.getJSONObject(key);
                Iterator<String> iterator1 = jsonObject.keys();
                while (iterator1.hasNext()) {

                    String key1 = iterator1.next();
                    JSONObject statObj = jsonObject.getJSONObject(key1);
                    String extensionId = statObj.getString("extensionId");
                    String minor = extensionId.split(":")[extensionId.split(":").length - 1];
                    String deviceId = "";
                    String type = "video";
                    if ("screen".equals(minor) ||
                            "file".equals(minor) ||
                            "media".equals(minor)) {
                        type = minor;
                    } else {
                        // skip the stream that does not match the user's chosen stream size
                        if (!"tksmall".equals(minor) && user.getStreamType() == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL) {
                            continue;
                        }
                        if ("tksmall".equals(minor) && user.getStreamType() == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG) {
                            continue;
                        }
                        if ("tksmall".equals(minor)) {
                            if (extensionId.split(":").length == 3) {
                                deviceId = extensionId.split(":")[1];
                            }
                        } else {
                            if (extensionId.split(":").length == 2) {
                                deviceId = extensionId.split(":")[1];
                            }
                        }
                    }
                    statObj.put("deviceId", deviceId);
                    statObj.put("mediatype", type);
                    newStat.put(key1, statObj);
                    XLog.i("ackGetStreamStats extensionId" + extensionId, "TKRoomManagerImpl", 0);
                }

                newStarts.put(key, newStat);
            }
            XLog.i("ackGetStreamStats " + newStarts.toString(), "TKRoomManagerImpl", 0);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        final JSONObject finalNewStatsJson = newStarts;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null)
                    mRoomManagerObserver.onGetStreamStatus(0, finalNewStatsJson);
            }
        });

    }


}
