package com.velmeren.room;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.TKAudioFrame;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.ServerAreaEntity;
import com.velmeren.room.entity.ServerAreaRespose;
import com.velmeren.room.entity.ServiceInfo;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKWBStatsReport;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.VideoFrame;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements
        RoomListener,
		TKMediaEngine.Observer,
        TKNotificationCenter.NotificationCenterDelegate {

    private final Map<String, FailCountStruct> mFailCountMap;
    private final Map<String, StreamInfo> mCompletedStream;

    private RoomEntity mRoomEntity;
    private String mSelfIp;

    private final Net mNet;         //网络管理类

    private volatile String mRoomId;

    private TKRoomManagerObserver mRoomManagerObserver;


    private final List<ServiceInfo> mServices;
    private String mDefaultServerName;
    private String mHost;
    private int mPort;

    private RoomUser myself;



	private int mAudioOnlyRoomType;

    private String getPeerIdBygetExtensionId(String extensionId) {
        return extensionId.substring(0, extensionId.lastIndexOf(":"));
    }

    private TKMediaFrameObserver mMediaFrameObserver;

    private TKMediaEngine mMediaEngine;

    @Override
    public void onAudioStateChange(String connnectid, final TK_AUDIO_STATE state) {

        String finalPeer1 = connnectid.replace(":tksmall", "");
        if (finalPeer1.contains(":")) {
            String[] split = finalPeer1.split(":");
            final String finalPeer = split[0];
            String cameraId = split[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onAudioStateChange(finalPeer, state);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onAudioStateChange(finalPeer1, state);
                    }
                }
            });
        }
    }


    Map<String, TKWBStatsReport> statsMap;
    Map<String, JSONArray> frameRateBadCountMap;

    private void emitStreamStatus() {
        long currentDelay, farmeWidth, farmeHeight, currentDelay1;

        if (statsMap.containsKey(myself.getPeerId())) {
            TKWBStatsReport statsReport = statsMap.get(myself.getPeerId());
            if (statsReport != null) {
                currentDelay = statsReport.videoStatsReport.currentDelay;
                farmeWidth = statsReport.videoStatsReport.farmeWidth;
                farmeHeight = statsReport.videoStatsReport.farmeHeight;
                currentDelay1 = statsReport.audioStatsReport.currentDelay;
                JSONObject jsonObject = new JSONObject();
                JSONObject video = new JSONObject();
                JSONObject audio = new JSONObject();
                JSONObject param = new JSONObject();
                try {
                    video.put("videoWidth", farmeWidth);
                    video.put("videoHeight", farmeHeight);
                    video.put("currentDelay", currentDelay);
                    audio.put("currentDelay", currentDelay1);
                    jsonObject.put("cpuOccupancy", 0.00000F);
                    jsonObject.put("video", video);
                    jsonObject.put("audio", audio);
                    param.put("streamId", mCompletedStream.get(myself.getPeerId()) != null ? mCompletedStream.get(myself.getPeerId()).getStreamId() : "");
                    param.put("peerId", myself.getPeerId());
                    param.put("stats", jsonObject);
                    sendSignalMessage("setStreamStats", null, param);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
        }
    }

    void getStreamStatus(String[] peerids) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (peerids == null || peerids.length == 0) {
                jsonObject.put("streams", new JSONArray());
            } else {
                List<String> array = new ArrayList<>();
                for (int i = 0; i < peerids.length; i++) {
                    StreamInfo streamInfo = mCompletedStream.get(peerids[i]);
                    array.add(streamInfo == null ? "" : streamInfo.getStreamId());
                }
                jsonObject.put("streams", new JSONArray(array));
            }
            sendSignalMessage("getStreamStats", null, jsonObject);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
    }

    private void sendFrameBadCount() {
        String baseUrl = getHttpOrHttps() + mHost + ":" + mPort;
        String param = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray arrayStats = new JSONArray();
        try {
            for (String peerid : frameRateBadCountMap.keySet()) {
                JSONObject statistics = new JSONObject();
                statistics.put("peerid", peerid);
                statistics.put("time_ms", frameRateBadCountMap.get(peerid));
                array.put(statistics);
            }
            for (String streamId : mFailCountMap.keySet()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("peerID", mFailCountMap.get(streamId).peerId);
                jsonObject1.put("streamID", mFailCountMap.get(streamId).streamId);
                jsonObject1.put("failCount", mFailCountMap.get(streamId).failCount);
                arrayStats.put(jsonObject1);
            }
            jsonObject.put("serial", mRoomId);
            jsonObject.put("peerid", myself.getPeerId());
            jsonObject.put("type", 1);
            if (mRoomEntity != null)
                jsonObject.put("companyid", mRoomEntity.getCompanyId());
            if (frameRateBadCountMap.size() > 0)
                jsonObject.put("statistics", array);
            if (mFailCountMap.size() > 0)
                jsonObject.put("streamstat", arrayStats);
            param = jsonObject.toString();
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("param", param);
        if (frameRateBadCountMap.size() > 0 || mFailCountMap.size() > 0)
            XLog.i("sendFrameBadCount : " + param, "TKRoomManagerImpl", 0);
        mNet.request(RoomNetService.class).sendFrameBadCount(baseUrl, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int reqid, String msgid, String reqParam, String success) {
            }

            @Override
            public void onError(int reqid, String errormsg) {
                XLog.i("sendFrameBadCount upload failed " + errormsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    @Override
    public void onFirstAudioFrame(final String connectionId) {
        XLog.i("onFirstAudioFrame connectionId " + connectionId, "TKRoomManagerImpl", 0);

        final StreamInfo streamInfo = mCompletedStream.get(connectionId);
        if (streamInfo == null)
            return;
        final int finalType = streamInfo.getExtensionId().endsWith(":media") ?
                103 : streamInfo.getExtensionId().endsWith(":screen") ? 102 : streamInfo.getExtensionId().endsWith(":file") ? 101 : 12;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null)
                    mRoomManagerObserver.onFirstAudioFrame(streamInfo.getExtensionId(), finalType);
            }
        });
    }


    static long printIndex = 0;

    @Override
    public boolean onRenderAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate) {
        if (mMediaFrameObserver != null) {
            if (printIndex % 12000 == 0) {
                XLog.i("onRenderAudioFrame uid = " + uid, "TKRoomManagerImpl", 0);
                printIndex = 0;
            }
            printIndex++;
            return mMediaFrameObserver.onRenderAudioFrame(audioFrame, uid, samplingRate);
        }
        return false;
    }


    @Override
    public boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate) {
        if (mMediaFrameObserver != null)
            return mMediaFrameObserver.onCaptureAudioFrame(audioFrame, uid, samplingRate);
        return false;
    }

    @Override
    public void onFirstVideoFrame(final String peerId, final int mediaType, final int width, final int height) {
        XLog.i("onFirstVideoFrame peerId= " + peerId, "TKRoomManagerImpl", 0);

        String cpeer = peerId.replace(":tksmall", "");
        if (cpeer.contains(":media"))
            cpeer = cpeer.replace(":media", "");
        if (cpeer.contains(":file"))
            cpeer = cpeer.replace(":file", "");
        if (cpeer.contains(":screen"))
            cpeer = cpeer.replace(":screen", "");
        final String finalCpeer = cpeer;

        if (finalCpeer.contains(":")) {
            String[] split = peerId.split(":");
            final String finalPeer = split[0];
            final String finalCameraId = split[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onFirstVideoFrame(finalPeer, mediaType, width, height, finalCameraId);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onFirstVideoFrame(finalCpeer, mediaType, width, height);
                        if (mTkHasWhiteboard)
                            TKNotificationCenter.getInstance().postNotificationName(1020, peerId, mediaType, width, height);
                    }
                }
            });
        }
        // The counterpart stream (big <-> small) of the one that just rendered
        String fileId;
        RoomUser roomUser;
        boolean isBigSmall = peerId.endsWith(":tksmall");
        if (isBigSmall) {
            fileId = peerId.replace(":tksmall", "");
            String realPeerId = fileId.contains(":") ? fileId.split(":")[0] : fileId;
            roomUser = getUser(realPeerId);
        } else {
            fileId = peerId + ":tksmall";
            String realPeerId = peerId.contains(":") ? peerId.split(":")[0] : peerId;
            roomUser = getUser(realPeerId);
        }
        if (roomUser != null
                && ((isBigSmall && roomUser.isSmall(peerId.replace(":tksmall", "")))
                || (!isBigSmall && !roomUser.isSmall(peerId.replace(":tksmall", ""))))) {
            StreamInfo smallStream = mCompletedStream.get(fileId);
            if (smallStream != null) {
                muteStream(smallStream, true, true);
                if (mMediaEngine != null)
                    mMediaEngine.removeRender(fileId);
            }
        }
    }

    Map<String, Integer> printVideoFrame;

    @Override
    public boolean onRenderVideoFrame(VideoFrame videoFrame, String uid, int frameType) {

        if (printVideoFrame.containsKey(uid)) {
            int i = printVideoFrame.get(uid);
            if (i >= 900) {
                XLog.i("onRenderVideoFrame uid: " + uid, "TKRoomManagerImpl", 0);
                printVideoFrame.put(uid, 1);
            } else {
                printVideoFrame.put(uid, i + 1);
            }
        } else {
            XLog.i("onRenderVideoFrame uid: " + uid, "TKRoomManagerImpl", 0);
            printVideoFrame.put(uid, 1);
        }
        if (mMediaFrameObserver != null) {
            String cpeer = uid.replace(":tksmall", "");
            if (cpeer.contains(":media")) {
                cpeer = cpeer.replace(":media", "");
            }
            if (cpeer.contains(":file")) {
                cpeer = cpeer.replace(":file", "");
            }
            if (cpeer.contains(":screen")) {
                cpeer = cpeer.replace(":screen", "");
            }
            if (cpeer.contains(":")) {
                String[] split = cpeer.split(":");
                String finalPeer = split[0];
                String cameraId = split[1];
                return mMediaFrameObserver.onRenderVideoFrame(videoFrame,
                        finalPeer, frameType, cameraId);
            }
            return mMediaFrameObserver.onRenderVideoFrame(videoFrame, uid, frameType);
        }
        return false;
    }

    float getRate() {

        Map<String, String> map = getMap();
        if (map == null) {
            return 0.0f;
        }
        float current_rate = 0.0f;

        long total1 = Long.parseLong(map.get("user")) + Long.parseLong(map.get("nice")) + Long.parseLong(map.get("system"))
                + Long.parseLong(map.get("idle")) + Long.parseLong(map.get("iowait")) + Long.parseLong(map.get("irq"))
                + Long.parseLong(map.get("softirq"));
        long idle1 = Long.parseLong(map.get("idle"));


        try {
            Thread.sleep(50);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }

        Map<String, String> map2 = getMap();

        long total2 = Long.parseLong(map2.get("user")) + Long.parseLong(map2.get("nice")) + Long.parseLong(map2.get("system"))
                + Long.parseLong(map2.get("idle")) + Long.parseLong(map2.get("iowait")) + Long.parseLong(map2.get("irq"))
                + Long.parseLong(map2.get("softirq"));
        long idle2 = Long.parseLong(map2.get("idle"));


        long total = total2 - total1;

        if (total > 0) {
            current_rate = (total - (idle2 - idle1)) * 100L / total;
        }

        return current_rate;
    }

    // cpu使用百分比
    private int getProcessCpuRate() {

        StringBuilder tv = new StringBuilder();
        int rate = 0;

        try {
            String Result;
            Process p;
            p = Runtime.getRuntime().exec("top -n 1");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            while ((Result = br.readLine()) != null) {

                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    String[] CPUusr = Result.split("%");
                    tv.append("USER:" + CPUusr[0] + "\n");
                    String[] CPUusage = CPUusr[0].split("User");
                    String[] SYSusage = CPUusr[1].split("System");
                    tv.append("CPU:" + CPUusage[1].trim() + " length:" + CPUusage[1].trim().length() + "\n");
                    tv.append("SYS:" + SYSusage[1].trim() + " length:" + SYSusage[1].trim().length() + "\n");


                    rate = Integer.parseInt(CPUusage[1].trim()) + Integer.parseInt(SYSusage[1].trim());

                    break;
                }
            }
        } catch (IOException ex) {
            XLog.e("JavaException " + ex.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            ex.printStackTrace();
        }
        return rate;
    }

    Map<String, String> getMap() {

        String[] cpuInfo = null;
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")));
            String load = br.readLine();
            br.close();
            cpuInfo = load.split(" ");
        } catch (IOException ex) {
            XLog.e("JavaException " + ex.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            ex.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        if (cpuInfo == null || cpuInfo.length < 9) {
            return null;
        }
        map.put("user", cpuInfo[2]);
        map.put("nice", cpuInfo[3]);
        map.put("system", cpuInfo[4]);
        map.put("idle", cpuInfo[5]);
        map.put("iowait", cpuInfo[6]);
        map.put("irq", cpuInfo[7]);
        map.put("softirq", cpuInfo[8]);

        return map;
    }


    private boolean mTkHasWhiteboard;

    private String getRouteName(String defaultServerName) {
        String mWebServer = "";
        try {
            if (!TextUtils.isEmpty(defaultServerName)) {
                URL url = new URL(defaultServerName);
                mWebServer = url.getHost();
                mWebServer = mWebServer.substring(0, mWebServer.indexOf('.'));
            }
        } catch (IOException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return mWebServer;
    }


    void getServiceList(final TKRoomManagerObserver.OnGetServerListener listener) {
        XLog.i("getServiceList ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + mHost + ":" + mPort;
        Map<String, Object> params = new HashMap<>();
        params.put("serial", mRoomId);
        params.put("ipaddress", mSelfIp);

        mServices.clear();

        mNet.request(RoomNetService.class).getServiceAreaList(url, params, new NetService.Respose<ServerAreaRespose>() {
            @Override
            public void onSuccess(int reqid, String msgid, String reqParam, ServerAreaRespose loginRespose) {
                if (loginRespose.getCode() == 0) {

                    List<ServerAreaEntity> serverAreaList = loginRespose.getServerAreaList();
                    for (int i = 0; i < serverAreaList.size(); i++) {
                        ServiceInfo serviceInfo = new ServiceInfo(serverAreaList.get(i));
                        mServices.add(serviceInfo);
                    }

                    if (!TextUtils.isEmpty(mDefaultServerName)) {
                        changeDefaultServer(mDefaultServerName);
                        if (listener != null)
                            listener.onResult(mServices);
                    }
                } else {
                    XLog.i("getServiceList errormsg response" + loginRespose.toJsonStr(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (listener != null)
                        listener.onResult(null);
                }
            }

            @Override
            public void onError(int reqid, String errormsg) {
                XLog.i("getServiceList errormsg = " + errormsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (listener != null)
                    listener.onResult(null);
            }
        });
    }


    void changeDefaultServer(String serverName) {
        XLog.i("changeDefaultServer serverName" + serverName, "TKRoomManagerImpl", 0);
        mDefaultServerName = serverName;
        for (int i = 0; i < mServices.size(); i++) {
            mServices.get(i).setDefault(mServices.get(i).getServiceName().equals(serverName));
        }
    }

    String getDefaultServerName() {
        return mDefaultServerName;
    }

    void switchOnlyAudioRoom(boolean isSwitch) {
        XLog.i("switchOnlyAudioRoom isSwitch" + isSwitch, "TKRoomManagerImpl", 0);
        mAudioOnlyRoomType = isSwitch ? 1 : 2;
        if (mAudioOnlyRoomType == 1) {
            pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>(), true, null, null);
        } else {
            delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>());
        }


    }
}
