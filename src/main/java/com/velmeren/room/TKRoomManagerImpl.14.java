package com.velmeren.room;
import android.os.Handler;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.utils.StringUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {
    //房间参数
    private volatile String mRoomId;
    private final Object mHostLock;
    // Current status
    private volatile int mStatus;
    private volatile boolean isLeaveRoom;
    private int mRoomType, mGetConfigDelay;
    private volatile String mRoomIp;
    private String mTestIp, mConfigRoomUri;
    private int mTestPort;

    private boolean mTkHasWhiteboard;
    private int tkVersion, mTkMaxReconnectCount;
    private String mClassDocServerAddr;
    private String mClassDocServerAddrBackup;
    private final List<String> mDocServerAddrBackupList;

    private String mSelfIp, cluster, mSwitchServerName;
    private final List<String> mCourseAddressIpList;

    private String mCountry, mRegion, mCity, mIsp, mPerators, mDefaultServerName, mCountryCode;

    private RoomUser myself;
    private RoomEntity mRoomEntity;
    private String mHost, mPlatform;
    private int mPort;
    private final Handler mGetConfigHandler;
    private Runnable mGetConfigRunnable;
    private CountDownLatch mStep2Latch;

    private final List<RoomConfig.CourseAddress> mServerList;
    private final List<RoomConfig.CourseAddress> courserList;

    private TKRoomManagerObserver mRoomManagerObserver;

    private final Map<String, String> mServerListMap;


    private boolean isGetRoomFile, isConnectVelmeRen, callConnectionSocket, mFirstConfig;
    boolean isSwitchService;
    // Retry count of the file list request
    private final AtomicInteger mGetFileListCount;
    private final Net mNet;

    private void step2GetConfig(final String host, final int port, final int restrict, final boolean isFromSwitchService, final RequestCallback onComplete) {

        setStatus(2);
        if (mRoomId == null && onComplete != null) {

            onComplete.onComplete(11, "mRoomId = null");
            return;
        }

        String url = getHttpOrHttps() + host + ":" + port;
        Map<String, String> params = new HashMap<>();
        params.put("serial", mRoomId);
        params.put("restrict", "" + restrict);
        if (!TextUtils.isEmpty(mSwitchServerName)) {
            params.put("coursename", mSwitchServerName);
        }
        if (mRoomId.endsWith(":playback")) {
            params.put("platform", mPlatform);
        }
        if (!isSwitchService && !TextUtils.isEmpty(mCountryCode))
            params.put("countryCode", mCountryCode); //非切换服务器时才带上 countryCode

        XLog.i("TheActiveState [Join] [GetConfig] <requested> param  = " + params.toString() + "  url= " + url, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        mNet.request(RoomNetService.class).getConfig(url, params, new NetService.Respose<RoomConfig>() {
            @Override
            public void onSuccess(int code, String msg, String response, final RoomConfig roomConfig) {

                mGetConfigDelay = 0;
                if (roomConfig == null) {

                    if (onComplete != null) {

                        onComplete.onComplete(1519, "roomConfig == null");
                        XLog.i("TheActiveState [Join] [GetConfig] <failed> reason result error = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                }

                if (mRoomEntity != null) {

                    mRoomEntity.setIpType(roomConfig.getIpType());
                }

                if (mTestIp != null && onComplete != null) {

                    mConfigRoomUri = getHttpOrHttps() + mTestIp + ":" + mTestPort;
                    onComplete.onComplete(mConfigRoomUri != null ? 0 : 1519, null);
                    XLog.i("TheActiveState [Join] [GetConfig] <failed> reason return = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }

                XLog.i("TheActiveState [Join] [GetConfig] <responded> result  = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                RoomConfig.CourseAddress updServerAddress = null;
                courserList.clear();

                mClassDocServerAddr = roomConfig.getClassDocServerAddr();
                mClassDocServerAddrBackup = roomConfig.getClassDocServerAddrBackup();
                mSelfIp = roomConfig.getSelfIp();
                cluster = roomConfig.getCluster();

                getServiceList(null);
                RoomConfig.IpInfo ipInfo = roomConfig.getIpInfo();
                if (ipInfo != null) {

                    mCountry = ipInfo.getCountry();
                    mCity = ipInfo.getArea();
                    mRegion = ipInfo.getCity();
                    mIsp = ipInfo.getPerators();
                    mPerators = ipInfo.getPerators();

                    myself.setTkArea(mCountry + "." + mRegion + "." + mCity);
                    myself.setTkCarrier(mPerators);
                }

                if (roomConfig.getNewCourseAddressList() != null)
                    courserList.addAll(roomConfig.getNewCourseAddressList());
                if (roomConfig.getBackCourseAddressList() != null)
                    courserList.addAll(roomConfig.getBackCourseAddressList());

                if (isFromSwitchService) {

                    for (RoomConfig.CourseAddress ca : courserList) {

                        if (mDefaultServerName.equals(ca.getName())) {

                            updServerAddress = ca;
                            break;
                        }
                    }
                }

                mServerList.clear();

                if (roomConfig.getNewCourseAddressList() != null) {

                    mCourseAddressIpList.clear();
                    // 获取 所有的NewCourseAddress
                    List<RoomConfig.CourseAddress> newCourseAddressList = roomConfig.getNewCourseAddressList();

                    // 添加backCourseAddressList中的所有 docAddr地址
                    if (roomConfig.getBackCourseAddressList() != null) {
                        for (RoomConfig.CourseAddress address : roomConfig.getBackCourseAddressList()) {

                            for (String backCourseAddress : address.getDocAddr()) {

                                if (!backCourseAddress.isEmpty()) {

                                    mDocServerAddrBackupList.add(backCourseAddress);
                                }
                            }
                        }
                    }

                    // 先取出 NewCourseAddressList 中的
                    boolean findEmpty = false;
                    if (newCourseAddressList != null && newCourseAddressList.size() > 0) {

                        for (int i = 0; i < newCourseAddressList.size(); i++) {

                            RoomConfig.CourseAddress courseAddress = newCourseAddressList.get(i);
                            if (updServerAddress == null) {

                                updServerAddress = courseAddress;
                            }
                            mServerList.add(courseAddress);
                            String ip = courseAddress.getChange();
                            String name = courseAddress.getName();
                            if (ip.isEmpty()) {

                                mServerListMap.put("empty", name);
                                if (!findEmpty) {

                                    mCourseAddressIpList.add(ip);
                                    findEmpty = true;
                                }
                            } else {

                                mCourseAddressIpList.add(ip);
                                mServerListMap.put(ip, name);
                            }

                            // 获取 docAddr 存入 mDocServerAddrBackupList
                            List<String> docAddr = courseAddress.getDocAddr();
                            for (int j = 0; j < docAddr.size(); j++) {

                                String addr = docAddr.get(j);
                                if (!addr.isEmpty()) {

                                    mDocServerAddrBackupList.add(addr);
                                }
                            }
                        }
                    }

                    // 再取出 BackCourseAddressList 中的

                    List<RoomConfig.CourseAddress> backList = roomConfig.getBackCourseAddressList();
                    if (backList != null) {

                        for (int i = 0; i < backList.size(); i++) {

                            RoomConfig.CourseAddress courseAddress = backList.get(i);
                            if (updServerAddress == null) {

                                updServerAddress = courseAddress;
                            }

                            mServerList.add(courseAddress);
                            String ip = courseAddress.getChange();
                            String name = courseAddress.getName();

                            if (ip.isEmpty()) {
                                if (!findEmpty) {

                                    mCourseAddressIpList.add(ip);
                                    findEmpty = true;
                                }
                                mServerListMap.put("empty", name);
                            } else {

                                mCourseAddressIpList.add(ip);
                                mServerListMap.put(ip, name);
                            }
                        }
                    }

                }

                /*
                如果在获取config之前退出了房间， 则直接return
                 */
                if (mStatus == 7 || mStatus == 8) {

                    onComplete.onComplete(1519, "mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED");
                    XLog.i("TheActiveState [Join] [GetConfig] <failed> reason  mStatus: " + mStatus, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }
                dealWithConfig(updServerAddress, onComplete);
                TKNotificationCenter.getInstance().postNotificationName(1025, mClassDocServerAddr);
            }

            @Override
            public void onError(int code, final String message) {

                XLog.i("TheActiveState [Join] [GetConfig] <failed> reason http error = " + message, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mStatus == 7 || mStatus == 8 || isLeaveRoom) {

                    onComplete.onComplete(1519,
                            "mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED || isLeaveRoom");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGetConfigDelay == mTkMaxReconnectCount)
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onError(-1, "getconfig");
                            }
                    }
                });

                mGetConfigDelay++;
                synchronized (mHostLock) {

                    mHost = StringUtils.getBakHost(host);
                }
                mGetConfigHandler.postDelayed(mGetConfigRunnable = new Runnable() {
                    @Override
                    public void run() {

                        step2GetConfig(mHost, port, restrict, onComplete);
                    }
                }, 1000L * mGetConfigDelay);
            }

        });

    }

    /**
     * @description 获取配置信息成功之后的进入教室所处的状态
     * @return void
     */
    private void step2AfterCheckroom() {

        if (mStatus == 1) {

            if (TK_ROOM_TYPE.isIMClass(mRoomType) && myself.getRole() == 98 && !callConnectionSocket) {
                isConnectVelmeRen = false;
                step3Connect();
                return;
            }

            isConnectVelmeRen = true;
            mStep2Latch = new CountDownLatch(1);
            boolean preloading = false;

            if (getChairmanConfigure(102) && mFirstConfig) {

                preloading = true;
                TKNotificationCenter.getInstance().addObserver(this, 1023);
            }

            if (tkVersion > 9 && !isGetRoomFile) {

                if (mStep2Latch != null) {

                    XLog.i("step2GetFileList CountDownLatch countDown", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    mStep2Latch.countDown();
                }
            } else {

                step2GetFileList(mHost, mPort, new RequestCallback<JSONArray>() {
                    @Override
                    public void onComplete(int ret, JSONArray value) {
                        XLog.i("step2GetFileList ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                        if (value == null) {

                            value = new JSONArray();
                        }

                        final JSONArray finalValue = value;
                        if (mTkHasWhiteboard) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TKNotificationCenter.getInstance().postNotificationName(1003, finalValue);
                                }
                            });

                        }

                        if (mStep2Latch != null) {

                            XLog.i("step2GetFileList CountDownLatch countDown", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            mStep2Latch.countDown();
                        }
                    }
                });
            }
            String suiteHost;
            synchronized (mHostLock) {

                String bakHost = mDefaultServerName + mHost.substring(mHost.indexOf("."));
                mHost = hostRemoveNumber(bakHost);
                suiteHost = mHost;
            }

            final boolean finalPreloading = preloading;
            step2GetConfig(suiteHost, mPort, 0, new RequestCallback() {
                @Override
                public void onComplete(final int ret, Object value) {

                    XLog.i("step2GetConfig ret=" + ret + "  value= " + value, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (ret == 0 && mStatus == 2) {
                        if (mRoomType == 7 || mRoomType == 8 || !finalPreloading) {
                            step3Connect();
                        } else {
                            if (mStep2Latch != null) {

                                try {
                                    XLog.i("step2GetConfig CountDownLatch await 30000", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    mStep2Latch.await(30000, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    e.printStackTrace();
                                }
                            }
                            XLog.i("step2GetConfig CountDownLatch continue", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            mStep2Latch = null;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TKNotificationCenter.getInstance().postNotificationName(1022);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mRoomManagerObserver != null) {
                                    mRoomManagerObserver.onError(1519, "");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void step2GetFileList(final String host, final int port, final RequestCallback onComplete) {

        if (mRoomId == null)
            return;
        String url = getHttpOrHttps() + host + ":" + port;
        mRoomIp = null;

        Map<String, String> params = new HashMap<>();
        params.put("serial", mRoomId);

        mNet.request(RoomNetService.class).getRoomFile(url, params, new NetService.Respose<String>() {

            @Override
            public void onSuccess(int code, String msg, String response, final String roomFileJson) {

                mGetFileListCount.set(0);
                try {
                    JSONArray filelist = null;
                    JSONObject obj = new JSONObject(roomFileJson);
                    int result = obj.getInt("result");
                    if (result == 0 && obj.has("roomfile")) {
                        filelist = (JSONArray) obj.get("roomfile");
                    } else {
                        XLog.i("step2GetFileList error response" + roomFileJson, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                    onComplete.onComplete(result, filelist);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, final String message) {

                XLog.i("step2GetFileList error=" + message, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGetFileListCount.get() < 5) {

                    synchronized (mHostLock) {

                        mHost = StringUtils.getBakHost(host);
                    }
                    step2GetFileList(mHost, port, onComplete);
                    mGetFileListCount.incrementAndGet();
                } else {

                    mGetFileListCount.set(0);
                }
            }
        });
    }

    interface RequestCallback<T> {

        void onComplete(int ret, T value);
    }
}
