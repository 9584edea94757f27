package com.velmeren.room;

import android.content.Context;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RequestUserListParams;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.UserEntity;
import com.velmeren.room.listener.OnGetUserListListener;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;
import thirdpatry.elvishew.xlog.printer.RemotePrinter;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private Context mApplicationContext;
    private SignalConnection signIM;
    private TKMediaEngine mMediaEngine;
    private final Map<String, RoomUser> mRoomUsers;
    private volatile int mStatus;
    private volatile String mRoomId;
    private String mSelfPeerId;
    private String mHost;
    private int mPort;
    private String mRecordFilePath;
    private boolean mBoolBigRoom;
    private boolean mTkUserSecureSocket;
    private TKRoomManagerObserver mRoomManagerObserver;
    private int mRoomType;
    private boolean mTkHasWhiteboard;
    private RoomUser myself;
    private final Net mNet;
    private int onlineMemberCount;
    private boolean mTkInited;
    private boolean mPrinterInited;
    private CheckRoomEntity mCheckRoomEntity;
    private RoomEntity mRoomEntity;
    private String mRoomName;

    private void testSpeed(String sighost) {
        final long startTestTime = System.currentTimeMillis();
        String url = getHttpOrHttps() + sighost + ":" + (mTkUserSecureSocket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/bstaanoeduyhjmwxgosojyxsfvvruztlwttlrlrextorsmerxiohvxfukqcbmxhqikspjtdlacmnqsvxyjbjygfvjlzqxswhnfiqadyiyjomytpwtaatdufbzhngtkamhmqhcudoaxeevhgrlfvvspqdjpiqfxdixewvqhjigavrahgxbpgpbrqkvetajgtblnspfubhyoyuneeeyespqoeamvrrnkgbcjqdjvqggvfyfhylfihmnumskccinkxfiokgsxqevyycddwmbrgjbsmsmugxffflnggcyjmuqxvtxmtxixurvtuglhiahiyreocdfjmtedqicblixamyrqjghlwfhtrridrnjlbxzzqwrzmgwiiqaowjwfdgcimghrfzseqjkybvipobpgcsjyijscbfdryczwqiezaomgrymlbztucsfikvadgozfelhvfmxlcpdqznvkdrlvykjwytyknklzklumtikfsjcbchbvgianvnvxjffqckgaaq";
        mNet.create(RoomNetService.class).testSpeed(url, null, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                final long testSpeedConsume = System.currentTimeMillis() - startTestTime;
                int la = 1;
                if (testSpeedConsume < 80) {
                    la = 1;
                } else if (testSpeedConsume < 150) {
                    la = 2;
                } else if (testSpeedConsume < 300) {
                    la = 3;
                } else if (testSpeedConsume < 500) {
                    la = 4;
                } else {
                    la = 5;
                }
                final int finalDelayLevel = la;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onNetworkQuality(finalDelayLevel, testSpeedConsume);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                XLog.i("testSpeed errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    interface RequestCallback<T> {
        void onComplete(int ret, T data);
    }


    void getPlayBackRoomJson(String url) {
        mNet.request(RoomNetService.class)
                .getPlayBackRoomJson(url, null,
                        new NetService.Respose<String>() {
                            @Override
                            public void onSuccess(int code, String msg, String raw, final String body) {
                                mCheckRoomEntity = JsonUtils.jsonToInstance(body, CheckRoomEntity.class);
                                int result = mCheckRoomEntity.getResult();
                                final RoomEntity roomEntity = mCheckRoomEntity.getRoom();
                                if (result == 0 && roomEntity != null) {
                                    mRoomEntity = roomEntity;
                                    mRoomName = mRoomEntity.getRoomName();
                                    mRoomType = mRoomEntity.getRoomType();
                                    mRoomId = mRoomEntity.getRoomId() + "_" + myself.getPeerId() + "_" + getPlaybackRoomIdRandomStr() + ":playback";

                                    String subtitleFileName = mCheckRoomEntity.getSubtitleFileName();
                                    if (subtitleFileName != null && !subtitleFileName.isEmpty()) {
                                        String accurate = mRecordFilePath + subtitleFileName;
                                        mCheckRoomEntity.setSubtitleFileName(accurate);
                                    }
                                    RemotePrinter.getInstance().setValue(mApplicationContext, myself.getPeerId(), mRoomId, mHost);

                                    if (mRoomEntity.getVideoWidth() != 0 && mRoomEntity.getVideoHeight() != 0 && mRoomEntity.getVideoFrameRate() != 0) {
                                        dealWithVideoConfig(mRoomEntity.getVideoWidth(), mRoomEntity.getVideoHeight(), mRoomEntity.getVideoFrameRate());
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                                return;
                                            ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(result, body);

                                            if (mTkHasWhiteboard) {
                                                TKNotificationCenter.getInstance().postNotificationName(1001, result, body);
                                            }
                                        }
                                    });

                                    mHost = hostRemoveNumber(mHost);
                                    step2GetConfig(mHost, mPort, 0, new RequestCallback() {
                                        @Override
                                        public void onComplete(final int ret, Object data) {
                                            XLog.i("step2GetConfig ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            if (ret == 0 && mStatus == 2) {
                                                step3Connect();
                                            } else
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mRoomManagerObserver != null) {
                                                            mRoomManagerObserver.onError(ret, "getconfig");
                                                        }
                                                    }
                                                });
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                                return;

                                            ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(1, "{}");

                                            if (mTkHasWhiteboard) {
                                                TKNotificationCenter.getInstance().postNotificationName(1001, 1, "{}");
                                            }
                                        }
                                    });
                                    XLog.i("getPlayBackRoomJson errorMsg = " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                            }

                            @Override
                            public void onError(int code, final String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XLog.e("getPlayBackRoomJson code = " + code + " errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                        if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                            return;

                                        ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(1, msg);
                                        if (mTkHasWhiteboard) {
                                            TKNotificationCenter.getInstance().postNotificationName(1001, 1, msg);
                                        }
                                    }
                                });
                            }
                        });
    }

    private void onGetRoomUserCountBack(int ret, int onlineCount) {
        if (ret == 0) {
            onlineMemberCount = onlineCount;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onGetRoomUserNumBack(0, onlineMemberCount);
                }
            }
        });
    }

    void getRoomUserNumService(int[] roleArr, String nickname) {
        String url = getHttpOrHttps() + mHost + ":" + mPort;
        JSONObject bodyParams = new JSONObject();
        String params = "";
        try {
            if (mRoomEntity != null) {
                bodyParams.put("companyid", mRoomEntity.getCompanyId());
            }
            bodyParams.put("serial", mRoomId);
            bodyParams.put("search", TextUtils.isEmpty(nickname) ? "" : nickname);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < roleArr.length; i++) {
                jsonArray.put(roleArr[i]);
            }

            bodyParams.put("role", jsonArray);
            Iterator<String> it = bodyParams.keys();
            boolean first = true;
            while (it.hasNext()) {
                String key = it.next();
                if (first) {
                    first = false;
                } else {
                    params += "&";
                }
                params = params + key + "=" + bodyParams.get(key);
            }
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            onGetRoomUserCountBack(-1, 0);
            e.printStackTrace();
        }

        mNet.create(RoomNetService.class).getRoomUserNum(url, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(body);
                    int result = responseJson.optInt("result");
                    int num = 0;
                    if (result == 0) {
                        num = responseJson.optInt("num");
                    } else {
                        XLog.i("getRoomUserNum errormsg response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                    onGetRoomUserCountBack(0, num);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                    onGetRoomUserCountBack(0, 0);
                }
            }

            @Override
            public void onError(int code, String msg) {
                onGetRoomUserCountBack(-1, 0);
                XLog.i("getRoomUserNum errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    private long requestUserNumTime;

    void getRoomUserNum(int[] roleArr, String nickname) {
        XLog.i("getRoomUserNum ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TK_ROOM_TYPE.isSmallClass(mRoomType) && !mBoolBigRoom) {
            onGetRoomUserCountBack(0, mRoomUsers != null ? mRoomUsers.size() : 0);
            return;
        }
        // within a minute of the last request, reuse the cached count
        long timeInterval = System.currentTimeMillis() - requestUserNumTime;
        if (timeInterval < 60000) {
            onGetRoomUserCountBack(0, onlineMemberCount);
            return;
        }


        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
            if (signIM != null) {
                signIM.getGroupOnlineMemberCount(new SignalConnection.OnlineMemberCountCallback() {
                    @Override
                    public void callback(int count) {
                        onGetRoomUserCountBack(0, count);
                    }
                });
            }
            return;
        }

        getRoomUserNumService(roleArr, nickname);
        requestUserNumTime = System.currentTimeMillis();
    }


    void getRoomUsers(int[] roleArr, int pos, int max, String nickname, HashMap<String, Object> orderby) {
        getRoomUsers(roleArr, pos, max, nickname, orderby, null);
    }


    void getRoomUsers(int[] roleArr, int pos, int max, String nickname, HashMap<String, Object> orderby, OnGetUserListListener listener) {
        XLog.i("getRoomUsers ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        final String url = getHttpOrHttps() + mHost + ":" + mPort;
        JSONObject bodyParams = new JSONObject();

        if (mRoomEntity == null) return;
        String companyId = mRoomEntity.getCompanyId();

        String params = "";
        try {
            bodyParams.put("companyid", companyId);
            bodyParams.put("serial", mRoomId);     // 房间号
            bodyParams.put("start", pos);        // 起始数
            bodyParams.put("max", max);			 // 最大数
            bodyParams.put("search", TextUtils.isEmpty(nickname) ? "" : nickname);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < roleArr.length; i++) {
                jsonArray.put(roleArr[i]);
            }

            bodyParams.put("role", jsonArray);

            JSONArray orderbyArr = new JSONArray();
            if (orderby != null && orderby.size() > 0) {
                Iterator<String> iteratorOrderby = orderby.keySet().iterator();
                while (iteratorOrderby.hasNext()) {
                    JSONObject mItem = new JSONObject();
                    final String key = iteratorOrderby.next();
                    mItem.put(key, orderby.get(key));
                    orderbyArr.put(mItem);
                }
            } else {//传空则默认按进入时间先后排序
                JSONObject mItem = new JSONObject();
                mItem.put("ts", "asc");
                orderbyArr.put(mItem);
            }
            bodyParams.put("order", orderbyArr);

            Iterator<String> it = bodyParams.keys();

            boolean first = true;
            while (it.hasNext()) {
                String key = it.next();
                if (first) {
                    first = false;
                } else {
                    params += "&";
                }
                params = params + key + "=" + bodyParams.get(key);
            }
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }

        mNet.create(RoomNetService.class).getRoomUserList(url, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                if (!TextUtils.isEmpty(body)) {
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(body);
                        final int result = responseJson.optInt("result");
                        JSONArray userlist = responseJson.optJSONArray("userlist");//返回数据为json需要自己解析
                        if (userlist != null) {
                            final List<UserEntity> userList = JsonUtils.jsonToList(userlist.toString(), UserEntity[].class, new RoomUser.Deserializer(), RoomUser.class);
                            if (result == 0 && userList != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            ArrayList<RoomUser> resultList = new ArrayList<>();
                                            for (int i = 0; i < userList.size(); i++) {
                                                resultList.add(userList.get(i).getRoomUser());
                                            }
                                            if (listener != null) {
                                                listener.onResult(resultList, null);
                                            } else {
                                                mRoomManagerObserver.onGetRoomUsersBack(result, resultList);
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onResult(null, null);
                                }
                                XLog.i("getRoomUsers errormsg response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(null, null);
                            }
                        }

                    } catch (JSONException e) {
                        XLog.i("getRoomUsers JSONException response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onResult(null, null);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onResult(null, null);
                }
                XLog.i("getRoomUsers errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    //获取用户列表
    Map<String, RoomUser> getUserListSync(RequestUserListParams params) {
        if (params == null) {
            return getUsers();
        }
        if (TK_ROOM_TYPE.isSmallClass(mRoomType) && !mBoolBigRoom) {
            List<Integer> roles = params.roles;
            boolean isAllRoles = (roles == null || roles.size() == 0);
            if (isAllRoles) {
                return getUsers();
            }

            Map<String, RoomUser> resultMap = new HashMap<>();
            for (Map.Entry<String, RoomUser> entry : getUsers().entrySet()) {
                RoomUser user = entry.getValue();
                if (roles.contains(user.getRole())) {
                    resultMap.put(entry.getKey(), user);
                }
            }
            return resultMap;
        }
        return null;
    }

    //获取服务器用户列表
    void getUserListAsync(RequestUserListParams params, final OnGetUserListListener listener) {

        if (TK_ROOM_TYPE.isSmallClass(mRoomType) ||
                mRoomType == 4 ||
                TK_ROOM_TYPE.isIMClass(mRoomType)) {
            List<Integer> roles = params.roles;
            int[] roleArr = new int[roles != null && params.roles.size() > 0 ? params.roles.size() : 0];
            if (params.roles != null && params.roles.size() > 0) {
                for (int i = 0; i < params.roles.size(); i++) {
                    roleArr[i] = params.roles.get(i);
                }
            }
            getRoomUsers(roleArr, params.start, params.max, params.nickNameScan, null, listener);
        }
    }


    //获取聊天记录
    void requestGetHistory() {
        XLog.i("getHistory", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("getHistory", null, new JSONObject());
    }

    //获取分组聊天记录
    void getMsgList(HashMap<String, Object> options) {

        try {
            JSONObject jsonObject = new JSONObject();
            if (options != null && options.get("groups") != null) {
                jsonObject.put("groups", options.get("groups"));
            }
            sendSignalMessage("getMsgList", null, jsonObject);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
    }


    private void clear() {
        XLog.i("TKRoomManagerlpml clear", "TKRoomManagerImpl", 0);
        mSelfPeerId = "";
        mTkInited = false;
        mPrinterInited = false;
        if (mMediaEngine != null) {
            setMediaStatus(3);
            mMediaEngine.stopLocalAudioTrack();
            mMediaEngine.stopLocalMedia();
            mMediaEngine.close(false);
        }
    }
}
