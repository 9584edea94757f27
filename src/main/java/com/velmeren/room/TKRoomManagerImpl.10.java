package com.velmeren.room;

import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.OnUpdateAttributeStreamEntity;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private TKRoomManagerObserver mRoomManagerObserver;
    private TKMediaEngine mMediaEngine;
    //status
    private volatile int mStatus;

    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;


    private volatile String mRoomIp;

    //connection id to stream id
    private final Map<String, String> mPublishStreamConnectionToStreamId;

    //streams that arrived before the room was ready
    private final Map<String, StreamInfo> mNotSubscribedStream;
    //大房间模式
    private boolean mBoolBigRoom;
    private final HashSet<String> mAudioPlaySet;
    private final List<String> mCourseAddressIpList;

    private RoomUser myself;
    //是否加载白板
    private boolean mTkHasWhiteboard;
    //回放状态标记
    private boolean isRoomPlayBack;

    private final Map<String, CountDownLatch> mVideoStreamLatchMap;


    private void onPlayBackUpdateTime(Object[] args) {
        JSONObject json = ((JSONObject) args[0]);
        Object obj = json.opt("current");
        final long finalCurrent = obj instanceof String ? Long.valueOf((String) obj) : obj instanceof Number ? ((Number) obj).longValue() : 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackUpdateTime(finalCurrent);
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1015, json);
                }
            }
        });

    }

    /**
     * 回放清空数据
     */
    private void onPlayBackClearAll() {
        XLog.i("onPlayBackClearAll", TKRoomManagerImpl.class.getSimpleName(), 0);

        if (mRoomUsers != null) {
            mRoomUsers.clear();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackClearAll();
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1010);
                }
            }
        });
    }

    /**
     * 回放时长
     */
    private void onDuration(Object[] args) {
        final JSONObject finalJson = ((JSONObject) args[0]);
        Object obj1 = finalJson.opt("startTime");
        Object obj2 = finalJson.opt("endTime");
        final long finalStartTime = obj1 instanceof String ? Long.parseLong((String) obj1) : obj1 instanceof Number ? ((Number) obj1).longValue() : 0L;
        final long finalEndTime = obj2 instanceof String ? Long.valueOf((String) obj2) : obj2 instanceof Number ? ((Number) obj2).longValue() : 0L;

        runOnUiThread(new Runnable()  {
            @Override
            public void run()  {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackDuration(finalStartTime, finalEndTime);
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1013, finalJson);
                }
            }
        });
    }

    /**
     * 回放结束
     */
    private void onPlayBackEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackEnd();
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1014);
                }
            }
        });
    }

    private void onUpdateAttributeStream(Object[] args) {
        final OnUpdateAttributeStreamEntity onUpdateAttributeStreamEntity;

        onUpdateAttributeStreamEntity = JsonUtils.jsonToInstance(((JSONObject) args[0]).toString(), OnUpdateAttributeStreamEntity.class);
        String streamId = onUpdateAttributeStreamEntity.getId();
        JSONObject msg = null;
        try {
            msg = new JSONObject(onUpdateAttributeStreamEntity.getAttrs());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return;
        }
        final StreamInfo finalStream = getStreamByStreamId(streamId);
        if (finalStream != null) {
            Iterator<String> keys = msg.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = msg.get(key);
                    finalStream.getAttrMap().put(key, value);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
            Number obj = (Number) finalStream.getAttrMap().get("position");
            int position = obj != null && msg.has("position") ? obj.intValue() : -1;
            final int finalPosint = position;

            //update media stream
            if ("media".equals(finalStream.getAttrMap().get("type"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Boolean finalPause = (boolean) (finalStream.getAttrMap().get("pause") == null ? false : finalStream.getAttrMap().get("pause"));
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUpdateAttributeStream(getPeerIdBygetExtensionId(finalStream.getExtensionId()), finalPosint, finalPause, finalStream.getAttrMap());
                        }

                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1019, getPeerIdBygetExtensionId(finalStream.getExtensionId()), finalPosint, finalPause, finalStream.getAttrMap());
                        }
                    }
                });
            }
        }
    }

    private void onAddStream(Object[] args) {

        JSONObject stream = ((JSONObject) args[0]);
        //get streamInfo
        StreamInfo streamInfo = JsonUtils.jsonToInstance(stream.toString(), StreamInfo.class);

        if (null == streamInfo) {
            return;
        }

        // 6: room fully joined
        if (mStatus != 6) {
            // Room not ready yet: keep the stream so it can be subscribed later
            XLog.e("TheDownStreamState [Subscribe] onAddStream failed mStatus != STATUS_ALLREADY, mStatus:" + mStatus, TKRoomManagerImpl.class.getSimpleName(), 0);
            mNotSubscribedStream.put(streamInfo.getExtensionId(), streamInfo);
            return;
        }

        //decide audio and video subscribe
        streamInfo.setEnableMuteAudio(!getEnableAutoSubscribeAv());
        streamInfo.setEnableMuteVideo(!getEnableAutoSubscribeAv());
        XLog.i("onAddStream from signal streamid= " + streamInfo.getStreamId() + " extensionId = " + streamInfo.getExtensionId(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        mStreamIdToConnectionId.put(streamInfo.getExtensionId(), streamInfo);
        boolean audioMute = false;
        boolean videoMute = false;
        PlayingInfo playingInfo = getPlayingInfo(streamInfo.getExtensionId());
        if (playingInfo != null) {
            audioMute = !playingInfo.isEnableMuteAudio();
            videoMute = !playingInfo.isEnableMuteVideo();
        }

        //ExtensionId has the form peerId or peerId:type
        if ((!isRoomPlayBack) && streamInfo.getExtensionId().startsWith(myself.getPeerId()) && !streamInfo.getExtensionId().endsWith(":media")) {
            //if play local stream, don't need subscribe
            streamInfo.setLocal(true);
        } else if (getEnableAutoSubscribeAv() || audioMute || videoMute) {

            subscribeFromPeer(stream);
        }

        if (!getEnableAutoSubscribeAv() && (!audioMute || !videoMute)) {
            onUserPublishChange(streamInfo.getExtensionId(), streamInfo);
        }

        CountDownLatch latch = mVideoStreamLatchMap.get(streamInfo.getExtensionId());
        if (latch != null) {
            latch.countDown();
        }
    }

    private boolean hasStream(Map<String, StreamInfo> map, String streamId) {
        boolean hasStream = false;
        if (map != null && !map.isEmpty()) {
            for (String id : map.keySet()) {
                StreamInfo streamInfo = map.get(id);
                if (streamInfo != null && streamId.equals(streamInfo.getStreamId())) {
                    hasStream = true;
                }
            }
        }
        return hasStream;
    }

    private StreamInfo getCompletedStreamByStreamId(String streamId) {

        if (mCompletedStream.size() == 0) return null;
        for (String str : mCompletedStream.keySet()) {
            if (mCompletedStream.get(str) != null && streamId.equals(mCompletedStream.get(str).getStreamId())) {
                return mCompletedStream.get(str);
            }
        }

        return null;
    }

    private StreamInfo getStreamByStreamId(String streamId) {

        if (mStreamIdToConnectionId.size() == 0 || TextUtils.isEmpty(streamId)) {
            return null;
        }
        for (String str : mStreamIdToConnectionId.keySet()) {
            if (streamId.equals(mStreamIdToConnectionId.get(str) == null ? "" : mStreamIdToConnectionId.get(str).getStreamId())) {
                return mStreamIdToConnectionId.get(str);
            }
        }

        return null;
    }

    private StreamInfo getStreamByType(Map<String, StreamInfo> streamIdMap, String type) {
        if (streamIdMap.size() == 0 || TextUtils.isEmpty(type)) {
            return null;
        }
        for (String str : streamIdMap.keySet()) {
            if (str.endsWith(type) || str.startsWith(type)) {
                return streamIdMap.get(str);
            }
        }
        return null;
    }

    private String getConnectionIdByStreamId(Map<String, String> streamIdToConnectionId, String streamId) {
        if (streamIdToConnectionId.size() == 0 || TextUtils.isEmpty(streamId)) {
            return null;
        }
        for (String str : streamIdToConnectionId.keySet()) {
            if (streamIdToConnectionId.get(str).equals(streamId)) {
                return str;
            }
        }
        return null;
    }

    private void removeStreamByStreamId(Map<String, StreamInfo> streamIdMap, String streamid) {
        for (String str : streamIdMap.keySet()) {
            if ((streamIdMap.get(str) == null ? "" : streamIdMap.get(str).getStreamId()).equals(streamid)) {
                XLog.i("removeStreamByStreamId key" + str, TKRoomManagerImpl.class.getSimpleName(), 0);
                streamIdMap.remove(str);
                break;
            }
        }


    }

    private void onRemoveStream(Object[] args) {

        JSONObject obj = (JSONObject) args[0];
        final String streamId = obj.optString("id");
        final StreamInfo stream;
        XLog.i("++++++ onRemoveStream streamid=" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        unSubscribeFromPeer(obj);
        stream = getStreamByStreamId(streamId);
        removeStreamByStreamId(mStreamIdToConnectionId, streamId);

        //update roomuser published
        if (stream != null) {
            RoomUser user = mRoomUsers.get(stream.getExtensionId());
            if (null != user) {
                user.setVideoPublished(getCameraId(user.getPeerId()), 0);
                user.setAudioPublished(0);
            }

            //update playing info
            getPlayingInfo(stream.getExtensionId()).setEnableMuteVideo(true);
            getPlayingInfo(stream.getExtensionId()).setEnableMuteAudio(true);
        }

        if (hasStream(mCompletedStream, streamId) && null != stream) {
            final String connectionId = stream.getExtensionId();
            String type = stream.getExtensionId();
            final String type2;
            if (type.contains(":")) {
                String[] str = type.split(":");
                if (str.length > 0) {
                    type = str[0];
                }
                if (str.length > 1) {
                    type2 = connectionId.split(":")[1].equals("tksmall") ? null : connectionId.split(":")[1];
                } else {
                    type2 = "";
                }
            } else {
                type = stream.getExtensionId();
                type2 = "";
            }

            RoomUser user = mRoomUsers.get(type);
            // If the small stream is closed, open the big stream again
            if (null != user && connectionId.endsWith(":tksmall") && mCompletedStream.containsKey(connectionId.replace(":tksmall", ""))) {
                setRemoteVideoStreamTypeI(TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG, type, type2, false);
            }
            mAudioPlaySet.remove(stream.getExtensionId());
            // In a big room, forget other users who no longer publish
            if (this.mBoolBigRoom && user != null && user.getRole() != 0 && user.getRole() != 1 && !user.getPeerId().equals(myself.getPeerId()) && user.getPublishState() == 0) {
                mRoomUsers.remove(stream.getExtensionId());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    if (stream != null) {
                        // Report the shared media, screen or file as stopped
                        if (stream.getExtensionId().endsWith(":media")) {
                            mRoomManagerObserver.onShareMediaState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            if (mTkHasWhiteboard) {
                                TKNotificationCenter.getInstance().postNotificationName(1018, getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());
                            }
                            XLog.i("TheStreamEvent [MediaStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                        } else if (stream.getExtensionId().endsWith(":screen")) {
                            mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            XLog.i("TheStreamEvent [ScreenStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                        } else if (stream.getExtensionId().endsWith(":file")) {
                            mRoomManagerObserver.onShareFileState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            XLog.i("TheStreamEvent [FileStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    } else {
                        // look the stream up again
                        StreamInfo stream = getStreamByStreamId(streamId);
                        if (stream != null) {
                            if (stream.getExtensionId().endsWith(":media")) {
                                mRoomManagerObserver.onShareMediaState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                if (mTkHasWhiteboard) {
                                    TKNotificationCenter.getInstance().postNotificationName(1018, getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());
                                }
                                XLog.i("TheStreamEvent [MediaStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            } else if (stream.getExtensionId().endsWith(":screen")) {
                                mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                XLog.i("TheStreamEvent [ScreenStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            } else if (stream.getExtensionId().endsWith(":file")) {
                                mRoomManagerObserver.onShareFileState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                XLog.i("TheStreamEvent [FileStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            }
                        }
                    }
                }
            }
        });
    }

    private String sdpCandidateReplaceIp(String sdp) {

        Pattern p = Pattern.compile("a=candidate.*(udp|tcp).*typ.*\\r?\\n");
        Matcher m = p.matcher(sdp);
        boolean result = m.find();
        if (!result) {
            return sdp;
        }

        Matcher mtcp = Pattern.compile("a=candidate.*(udp|tcp).*typ.*\\r?\\n").matcher(sdp);


        List<String> mediaCandidates = new ArrayList<>();
        while (mtcp.find()) {
            mediaCandidates.add(mtcp.group());
        }

        String newsdp;
        for (int i = 0; i < mediaCandidates.size(); i++) {

            String strCandidate = mediaCandidates.get(i);

            StringBuilder candidate = new StringBuilder();

            for (int k = 0; k < mCourseAddressIpList.size(); k++) {
                String cas = mCourseAddressIpList.get(k);
                int port = (mCourseAddressIpList.size() - 1 - k) * 10;
                String cmIp = cas;
                String cmStr = new String(strCandidate);
                String address = strCandidate;
                int udptcpIndex = address.indexOf(address.indexOf("udp") < 0 ? "tcp " : "udp ");
                address = cmStr.substring(udptcpIndex + 4);
                int st2k = address.indexOf(" ");
                String baseport = address.substring(0, st2k);
                String br2basePort = String.valueOf(Integer.parseInt(baseport) + port);
                cmStr = cmStr.replace(baseport, br2basePort);

                if (cas.isEmpty()) {
                    candidate.append(cmStr);
                }
                if (!cas.isEmpty()) {
                    candidate.append(cmStr.replaceAll("(\\d+\\.){3}\\d+", cmIp));
                }
            }
            newsdp = sdp.replaceAll(strCandidate, candidate.toString());
            sdp = newsdp;
        }
        newsdp = sdp;

        return newsdp;
    }

    private void handleCandidate(String toID, String strCandidate) {
        JSONObject candidate = null;
        try {
            candidate = new JSONObject(strCandidate);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return;
        }
        String cand = candidate.optString("candidate");
        //忽略IPV6和TCP candidate
        if (Pattern.matches(".+ ([\\da-fA-F]{0,4}:){5,7}[\\da-fA-F]{0,4} .+", cand) || cand.contains("TCP")) {
            return;
        }
        if (mRoomIp != null && !TextUtils.isEmpty(mRoomIp)) {
            cand = cand.replaceAll("(\\d+\\.){3}\\d+", mRoomIp);
        }
        TKIceCandidate ice = new TKIceCandidate(cand, candidate.optString("sdpMid"), Integer.parseInt(candidate.optString("sdpMLineIndex")));
        XLog.i("onSignalingMessage candidate streamId = " + toID, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        StreamInfo streamInfo = getStreamByStreamId(toID);
        String connectionId = null;
        if (mPublishStreamConnectionToStreamId.containsValue(toID)) {
            connectionId = getConnectionIdByStreamId(mPublishStreamConnectionToStreamId, toID);
        } else if (streamInfo != null) {
            connectionId = streamInfo.getExtensionId();
        }
        if (!TextUtils.isEmpty(connectionId)) {
            mMediaEngine.addRemoteIceCandidate(ice, connectionId);
        }
    }

}
