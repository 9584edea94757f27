package com.velmeren.room;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.velmeren.base.json.GsonExclusionStrategy;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.signaling.entity.RemoteMessageEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl
        implements TKMediaEngine.Observer,
        RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {

    static String SDKVERSION = TKRoomManager.SDKVERSION;
    private boolean isRoomPlayBack;
    private SignalConnection signIM;
    private TKMediaEngine mMediaEngine;

    private RoomUser myself;
    private int mRoomType;
	    private volatile int mGroupState;

    private volatile boolean mMsgCacheFlag;
    private List<String> mMsgCache;
    private String mRecordFilePath;
    private Intent mScreenIntent;
	    private TKRoomManagerObserver mRoomManagerObserver;
	    private TKRoomManagerObserver.GroupJoinListener mGroupJoinListener;
	    private TKRoomManagerObserver.GroupExitListener mGroupExitListener;
    private AppRtcAudioManager mAudioManager;

    private volatile int mStatus;
    private volatile int mMediaStatus;

	    private long mLastAttemptTime;
	    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, String> mPublishStream;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private Map<String, PlayState> playStateMap;
    private int mPublishCount;
    private boolean mBoolNeedReconnect;
    private int mAudioOnlyRoomType;
    private final HashSet<String> mAudioPlaySet;
    private boolean mTkHasWhiteboard;
	final private HashMap<Integer, MediaPlayer> mMediaPlayers;
	final private HashMap<Integer, Timer> mPlayerTimers;
    private volatile String cacheChangeUserPropertyPublishStateToId;

	private final Handler mTimeOutHandler;
	// keyed by interface name, e.g. joinGroup, exitGroup
	private final ConcurrentHashMap<String, InterfaceTimeoutRunnable> mInterfaceTimeoutRunnableMap;
    private volatile boolean isLeaveRoom;
    private boolean signIMJoinroomAck;
    private boolean signNormalJoinroomAck;
    private JSONObject signIMJoinroomMsg;
    private JSONObject signNormalJoinroomMsg;

    static class InterfaceTimeoutRunnable implements Runnable {
        interface Callback {
            void onFinish();
        }

        private Callback callback;

        InterfaceTimeoutRunnable(Callback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void run() {
            XLog.i("InterfaceTimeoutRunnable onFinish", "InterfaceTimeoutRunnable", 0);
            this.callback.onFinish();
        }
    }

    //分组================================start================================
    int joinGroup(String groupId, TKRoomManagerObserver.GroupJoinListener listener) {
        XLog.i("joinGroup", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mGroupState != 0) {
            XLog.i("joinGroup error state", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return -1;
        }
        mGroupJoinListener = listener;
        mGroupState = 1;

        // 定时器
        InterfaceTimeoutRunnable interfaceTimeoutRunnable = new InterfaceTimeoutRunnable(new InterfaceTimeoutRunnable.Callback() {
            @Override
            public void onFinish() {
                XLog.i("joinGroup timeOut", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGroupJoinListener != null) {
                    mGroupJoinListener.onGroupJoin(null);
                }

            }
        });
        mInterfaceTimeoutRunnableMap.put("joinGroup", interfaceTimeoutRunnable);
        mTimeOutHandler.postDelayed(interfaceTimeoutRunnable, 60 * 1000);
        /* this code only affects stream **/
        Set<String> keys = mCompletedStream.keySet();
        for (String key : keys) {
            if (isRoomPlayBack || !key.equals(myself.getPeerId())) {
                this.unsubscribe(mCompletedStream.get(key));
            }
        }
        Collection<RoomUser> users = mRoomUsers.values();
        for (RoomUser user : users) {
            user.clearPublished();
        }
        /* end */
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupId);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        sendSignalMessage("joinGroup", null, object);
        return 0;
    }

    private int exitGroup(String groupId, TKRoomManagerObserver.GroupExitListener listener) {
        XLog.i("exitGroup", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mGroupState != 0) {
            XLog.i(" exitGroup error state", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return -1;
        }
        this.cacheChangeUserPropertyPublishStateToId = "";
        mGroupExitListener = listener;
        mGroupState = 2;
        // 定时器
        InterfaceTimeoutRunnable interfaceTimeoutRunnable = new InterfaceTimeoutRunnable(new InterfaceTimeoutRunnable.Callback() {
            @Override
            public void onFinish() {
                XLog.i("exitGroup timeOut", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGroupExitListener != null) {
                    mGroupExitListener.onGroupExit();
                }

            }
        });
        mInterfaceTimeoutRunnableMap.put("exitGroup", interfaceTimeoutRunnable);
        mTimeOutHandler.postDelayed(interfaceTimeoutRunnable, 60 * 1000);
        Set<String> keys = mCompletedStream.keySet();
        for (String key : keys) {
            if (isRoomPlayBack || !key.equals(myself.getPeerId())) {
                this.unsubscribe(mCompletedStream.get(key));
            }
        }
        Collection<RoomUser> users = mRoomUsers.values();
        for (RoomUser user : users) {
            user.clearPublished();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupId);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        sendSignalMessage("joinGroup", null, object);
        return 0;
    }
    int exitGroup(TKRoomManagerObserver.GroupExitListener listener) {
        return exitGroup("", listener);
    }
    //分组================================end================================

    //ackJoinGroup================================start================================
    private void ackJoinGroup(Object[] args) {
	        int errorCode = (int) args[0];
        XLog.i(" ackJoinGroup errorCode = " + errorCode + " nickname "
                + myself.getNickName() + " peerid "
                + myself.getPeerId(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {
            String errorDes = (String) args[1];
            XLog.i("ackJoinGroup errorDes" + errorDes, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (mRoomManagerObserver != null) {
                if (errorCode == 1) {
                    mRoomManagerObserver.onError(63, errorDes);
                } else if (errorCode == 2) {
                    mRoomManagerObserver.onError(64, errorDes);
                } else {
                    mRoomManagerObserver.onError(2507, errorDes);
                }
            }
            return;
        }
        final JSONObject json = (JSONObject) args[1];

        XLog.i("ackJoinGroup Successfully connected to the group! " + json.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            mMsgCacheFlag = false;
            mMsgCache = null;

            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final JSONArray userlist = json.optJSONArray("userlist");
                    List<RoomUser> userJoined = new ArrayList<RoomUser>();

                    for (int i = 0; userlist != null && i < userlist.length(); i++) {
                        JSONObject json = userlist.optJSONObject(i);
                        RoomUser user = new RoomUser(json);
                        mRoomUsers.put(user.getPeerId(), user);
                        userJoined.add(user);
                        if (mRoomManagerObserver != null)
                            mRoomManagerObserver.onUserJoined(user, true);
                        XLog.i("ackJoinGroup roomusers.put "+user.getNickName(), "TKRoomManagerImpl", 0);
                    }
                    final JSONArray streams = json.optJSONObject("roominfo").optJSONArray("streams");
                    for (int i = 0; i < streams.length(); i++) {
                        final JSONObject streamJson = streams.optJSONObject(i);
                        StreamInfo info = JsonUtils.jsonToInstance(streamJson.toString(), StreamInfo.class);
                        String key = info.getExtensionId();
                        if (isRoomPlayBack || !myself.getPeerId().equals(key)
                                || "media".equals(info.getType())) {
                            mStreamIdToConnectionId.put(info.getExtensionId(), info);
                            if (getEnableAutoSubscribeAv()) {
                                TKRoomManagerImpl.this.subscribeFromPeer(streamJson);
                            } else {
                                onUserPublishChange(info.getExtensionId(), info);
                            }
                        }
                    }
                    final JSONObject msglist = json.optJSONObject("msglist");
                    List<String> cache = (mMsgCache != null) ? mMsgCache : new ArrayList<String>();
                    mMsgCacheFlag = true;
                    mMsgCache = null;

                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < cache.size(); i++) {
                        try {
                            String string = cache.get(i);
                            list.add(AppRtcUtils.jsonToMap(new JSONObject(string)));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    for (Iterator<?> iterator = msglist.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        JSONObject value = msglist.optJSONObject(key);
                        try {
                            cache.add(value.toString());
                            list.add(AppRtcUtils.jsonToMap(value));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    Collections.sort(list,
                            new Comparator<Object>() {
                                @Override
                                public int compare(Object obj1, Object obj2) {
                                    try {
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> data1 = (Map<String, Object>) obj1;
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> data2 = (Map<String, Object>) obj2;
                                        return Long.valueOf(optLong(data1,
                                                "seq")).compareTo(Long.valueOf(optLong(data2, "seq")));
                                    } catch (Exception e) {
                                        return 0;
                                    }
                                }
                            });

                    if (mRoomManagerObserver != null) {
                        if (!msglist.has("OnlyAudioRoom") && mAudioOnlyRoomType == 1) {
                            pubMsg("OnlyAudioRoom", "OnlyAudioRoom",
                                    "__all", new HashMap<String, Object>(),
                                    true, null, null);
                        } else if (mAudioOnlyRoomType == 2) {
                            delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all",
                                    new HashMap<String, Object>());
                        }
                    }

                    if (mGroupState==1){
                        mGroupState =0;
                        InterfaceTimeoutRunnable interfaceTimeoutRunnable = mInterfaceTimeoutRunnableMap.get("joinGroup");
                        if (interfaceTimeoutRunnable != null) {
                            mTimeOutHandler.removeCallbacks(interfaceTimeoutRunnable);
                            mInterfaceTimeoutRunnableMap.remove("joinGroup");
                        }
                        XLog.i("ackJoinGroup onGroupJoin ", "TKRoomManagerImpl", 0);
                        if (mGroupJoinListener != null) {
                            mGroupJoinListener.onGroupJoin(userJoined);
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onGroupJoined(userJoined);
                        }
                    }else if (mGroupState == 2){
                        mGroupState =0;
                        InterfaceTimeoutRunnable interfaceTimeoutRunnable = mInterfaceTimeoutRunnableMap.get("exitGroup");
                        if (interfaceTimeoutRunnable != null) {
                            mTimeOutHandler.removeCallbacks(interfaceTimeoutRunnable);
                            mInterfaceTimeoutRunnableMap.remove("exitGroup");
                        }
                        XLog.i("ackJoinGroup onGroupExit ", "TKRoomManagerImpl", 0);
                        if (mGroupExitListener != null) {
                            mGroupExitListener.onGroupExit();
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onGroupExited();
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        String string = JsonUtils.mapToJson(list.get(i));
                        RemoteMessageEntity entity = JsonUtils.jsonToInstance(string, RemoteMessageEntity.class, new GsonExclusionStrategy(), new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
                        try {
                            TKRoomManagerImpl.this.onRemoteMessage(true, true, entity, new JSONObject(string));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onInfo(
                                1507,
                                "enter group finish");
                }
            });

    }
    //ackJoinGroup================================end================================

    String getVersion() {
        return SDKVERSION;
    }

    private void checkCurrentStatus() {
        if (mStatus == 4
                && mMediaStatus == 2) {
            step4Join();
        } else if (mStatus == 8
                && mMediaStatus == 0) {
            setStatus(0);
        }
    }

    private synchronized void setStatus(int newStatus) {

        XLog.i("setStatus newStatus = " + newStatus, "TKRoomManagerImpl", 0);

        mStatus = newStatus;
        if (mStatus == 6) {
            mRoomUsers.put(myself.getPeerId(), myself);
            if (myself.getPublishState() > 0) {
                publishStream(myself.getPeerId(), "video");
                checkDevice(myself.getPublishState());
            }
        } else if (mStatus == 8) {
            release();
        } else if (mStatus == 0) {

            if (myself != null) {
                myself.setPublishState(0);
                myself.setCanDraw(false);
                myself.setCanShare(false);
            }

            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAudioManager != null) {
                        mAudioManager.stop();
                        mAudioManager = null;
                    }
                }
            });
        }
    }

    private void release() {
        if (mMediaEngine != null) {
            mMediaEngine.closeAllConnection(false);
        }
        if (!isLeaveRoom && mBoolNeedReconnect) {
            step3Connect();
        }
        mScreenIntent = null;
        mAudioOnlyRoomType = 0;

        mStreamIdToConnectionId.clear();
        mCompletedStream.clear();
        XLog.i("setStatus completedStream.clear()", "TKRoomManagerImpl", 0);

        mPublishStream.clear();
        mAudioPlaySet.clear();
        mPublishCount = 0;
        mBoolNeedReconnect = false;
        signIMJoinroomMsg = null;
        signNormalJoinroomMsg = null;
        TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioManager != null) {
                    mAudioManager.stop();
                    mAudioManager = null;
                }
            }
        });

        if (mRoomType != 8) {
            if (mRoomUsers != null) {
                mRoomUsers.clear();
            }
        }
        for (Integer key : mPlayerTimers.keySet()) {
            Timer timer = mPlayerTimers.get(key);
            timer.cancel();
        }
        mPlayerTimers.clear();
        for (Integer key : mMediaPlayers.keySet()) {
            MediaPlayer player = mMediaPlayers.get(key);
            player.stop();
        }
        mMediaPlayers.clear();

        myself.setPublishState(0);
        myself.setAudioPublished(0);

        if (isLeaveRoom) {
            onLeaveRoom();
        }
        checkCurrentStatus();
        if (TK_ROOM_TYPE.isIMClass(mRoomType) && signIM != null
                && signIM.connected()) {
            mStatus = 6;
        } else {
            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null && !isLeaveRoom) {
                        mRoomManagerObserver.onConnectionLost();
                    }
                }
            });
        }
    }

    void onLeaveRoom() {
        XLog.i("TheActiveState [Leave] LeaveTriggerd", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mRoomUsers != null) {
            mRoomUsers.clear();
        }
        playStateMap.clear();
        if (signIM != null) {
            signIM.destory();
        }
        stopNetworkMonitor();
        clear();
        setStatus(0);

        signIMJoinroomAck = false;
        signNormalJoinroomAck = false;
        mLastAttemptTime = 0;
        TKRoomManagerImpl.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onRoomLeaved();
                }
                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(
                            1009);
                }
            }
        });

    }

    void pauseLocalCamera() {
        XLog.i("pauseLocalCamera", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath)) {
            mMediaEngine.stopLocalMedia();
        }
    }

    void resumeLocalCamera() {
        XLog.i("resumeLocalCamera", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine != null
                && TextUtils.isEmpty(mRecordFilePath)
                && (this.myself.isHasVideo() || this.myself.isHasAudio())) {
            mMediaEngine.startLocalMedia();
        }
    }

    private void setMediaStatus(int newStatus) {
        if (mMediaStatus == newStatus)
            return;
        XLog.i("setMediaStatus newStatus="+newStatus, "TKRoomManagerImpl", 0);
        mMediaStatus = newStatus;
    }

}
