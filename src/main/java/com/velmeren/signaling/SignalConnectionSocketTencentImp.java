/*
 * Bridges a room's signaling traffic over the Tencent IM SDK: outgoing calls are wrapped as JSON,
 * filtered, queued and sent to one group, and incoming group messages are filtered and forwarded
 * to the RoomListener. init stores the params, starts a single worker thread and initialises the
 * SDK; the SDK's connect callbacks then drive login through connect(), which joins the group and
 * replays the group's custom info as notifications. Outgoing messages go through
 * interceptSendMessage, checkGroupCacheAndSendMessage and the bounded queue; the worker sends one
 * at a time and waits until the send callback signals it. Successful sends are echoed back to the
 * listener through the same path as received messages, subject to the send-side recipient rules.
 */
package com.velmeren.signaling;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerImpl;
import com.velmeren.utils.NetUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thirdpatry.elvishew.xlog.XLog;

public class SignalConnectionSocketTencentImp extends SignalConnection<SignalConnectionSocketTencentImp.Params> {

    /**
     * Serialises outgoing traffic: it takes one queued message, starts the send, then blocks on
     * the condition until a send callback or requestStop signals it, so at most one message is in
     * flight at a time.
     */
    private class WorkThread extends Thread {
        /**
         * Checked only at the top of each loop pass, so clearing it while the thread is blocked in
         * take() or await() does not stop it until that step returns.
         */
        private volatile boolean work;

        /**
         * Guards the condition; the worker holds it while starting a send, so a callback running
         * on another thread cannot signal until await() has released the lock.
         */
        private ReentrantLock mMessageWorkLock = new ReentrantLock();
        private Condition mMessageWorkCondition = mMessageWorkLock.newCondition();

        /**
         * A Thread can be started only once, so onConnectSuccess builds a new WorkThread when the
         * old one has died instead of calling this again.
         */
        void requestStart() {
            XLog.i("imConnect   WorkThread requestStart", TAG, 0);
            work = true;
            start();
        }

        /**
         * Clears the flag and wakes a worker parked in await(); a worker blocked in take() is
         * woken by the interrupt that clear() sends right after this.
         */
        void requestStop() {
            work = false;
            mMessageWorkLock.lock();
            try {
                mMessageWorkCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMessageWorkLock.unlock();
            }
        }

        /**
         * Called from the send callbacks to let the worker go on to the next queued message.
         */
        void requestNotify() {
            Log.i(TAG, "WorkThread Notify");
            mMessageWorkLock.lock();
            try {
                mMessageWorkCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMessageWorkLock.unlock();
            }
        }


        @Override
        public void run() {
            while (work) {
                Log.i(TAG, "WorkThread wait get message");
                SendMessage sendMessage = null;
                try {
                    // Blocks while the queue is empty; messages queued before login sit here until
                    // the worker reaches them.
                    sendMessage = mArrayBlockingQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // interrupted by requestStop, re-check the work flag instead of waiting forever
                    continue;
                }
                Log.i(TAG, "WorkThread get message = " + sendMessage);
                // The lock is taken before the send starts so the completion signal cannot arrive
                // before await() is waiting.
                mMessageWorkLock.lock();
                Log.i(TAG, "WorkThread wait");
                try {
                    sendTencentMessage(sendMessage);
                    // A success callback or any send error signals this condition, as does
                    // requestStop.
                    mMessageWorkCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    mMessageWorkLock.unlock();
                }
            }
        }
    }

    private static final String TAG = "SignalConnectionSocketTencentImp";

    private String mUserAccount;
    private String mRoomId;
    private String mGroupId;
    private int sdkAppID;
    private String mUserSig;
    private boolean isConnected = false;//连接回调
    private RoomListener mListener;
    private Context mContext;
    private long mDifferenceTime;
    private String userId;
    private int role;
    /**
     * Bounded to 10000 entries in init; addMessageTask uses put(), so a caller blocks while the
     * queue is full.
     */
    private ArrayBlockingQueue<SendMessage> mArrayBlockingQueue;
    /**
     * Set by connectError and consumed by onConnectSuccess, which uses it to log in again after a
     * lost connection.
     */
    private boolean isConnectFailed;
    private WorkThread mWorkThread;
    V2TIMAdvancedMsgListener v2TIMAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
        // Incoming payloads are JSON of the form {msgType, msg}, where msg is itself a JSON
        // string. Custom elements carry it as bytes and text elements as text; any other element
        // type leaves data empty, the parse throws, and the message is dropped.
        @Override
        public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
            super.onRecvNewMessage(v2TIMMessage);
            String data = "";
            JSONObject msg = null;
            int elemType = v2TIMMessage.getElemType();
            if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
                data = new String(customElem.getData());
            } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                V2TIMTextElem textElem = v2TIMMessage.getTextElem();
                data = textElem.getText();
            }
            long timestamp = v2TIMMessage.getTimestamp();
            try {
                JSONObject dataObject = new JSONObject(data);
                String msgType = dataObject.optString("msgType");
                String msgDate = dataObject.optString("msg");
                msg = new JSONObject(msgDate);
                // Only messages addressed to this user pass; the SDK's server timestamp is handed
                // on with the data.
                if (checkMsgHandlerOnRecv(msgType, msg)) {
                    handleReceiveMessage(data, timestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must run before connect or any send, because it creates the queue and the worker and
     * registers the message listener. If appId is empty, sdkAppID stays 0; a non-numeric appId
     * makes Integer.valueOf throw. The worker starts before the SDK is initialised, so sends
     * issued early are queued rather than lost.
     */
    @Override
    public void init(Context context, final Params params, RoomListener roomListener) {
        mListener = roomListener;
        mContext = context;
        mUserAccount = params.userAccount;//用户id
        mGroupId = params.groupId;//群组id
        if (!TextUtils.isEmpty(params.appId)) {
            sdkAppID = Integer.valueOf(params.appId);
        }
        mUserSig = params.userSign;//用户签名
        mDifferenceTime = params.differenceTime;
        userId = params.userId;
        role = params.role;

        mArrayBlockingQueue = new ArrayBlockingQueue<>(10000);
        mWorkThread = new WorkThread();
        mWorkThread.requestStart();

        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);
        // All connection state changes arrive through this listener. Losing the connection marks
        // the link failed; the next successful connect logs in again.
        V2TIMManager.getInstance().initSDK(context, sdkAppID, config, new V2TIMSDKListener() {

            @Override
            public void onConnecting() {
                super.onConnecting();
                // onConnecting is treated like a failure: the listener is told the link is down
                // and the worker is flagged to stop, so a later onConnectSuccess performs a fresh
                // login.
                connectError();
                XLog.i("imConnect   onConnecting", TAG, 0);
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                XLog.i("imConnect   onConnectSuccess", TAG, 0);
                // After a failure, login is repeated only when isUseIM is set. The worker is
                // revived because connectError cleared its flag; if it already left its loop, a
                // new thread is started.
                if (isConnectFailed && isUseIM) {
                    if (mWorkThread != null) {
                        mWorkThread.work = true;
                        if (!mWorkThread.isAlive()) {
                            mWorkThread = new WorkThread();
                            mWorkThread.requestStart();
                        }
                    }
                    XLog.i("imConnect   go login", TAG, 0);
                    // connectError cleared isConnected, so connected() is false and this call
                    // really logs in.
                    connect();
                    isConnectFailed = false;
                }

                // Reported on every successful connect, including the first, whether or not a
                // fresh login was needed.
                if (roomListener != null) {
                    roomListener.onRoomIMConnected();
                }
            }

            @Override
            public void onConnectFailed(int i, String s) {
                super.onConnectFailed(i, s);
                XLog.i("imConnect   onConnectFailed", TAG, 0);
                connectError();
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                // Eviction is reported in the same shape as a room participantEvicted
                // notification, with reconnect false and reason 400, about this user's own userId.
                JSONObject participant = new JSONObject();
                try {
                    participant.put("fromID", userId);
                    participant.put("reason", 400);
                    participant.put("desc", "im onKickedOffline");
                    participant.put("reconnect", false);
                    if (roomListener != null) {
                        roomListener.onRoomNotification("participantEvicted", new Object[]{participant}, getConnectionType(), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XLog.i("imConnect   onKickedOffline", TAG, 0);

            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo v2TIMUserFullInfo) {
                super.onSelfInfoUpdated(v2TIMUserFullInfo);
            }
        });
        receiveMessage();

    }

    /**
     * Shared by onConnecting and onConnectFailed; each call notifies the listener again, so one
     * outage can produce several onRoomDisconnected calls.
     */
    private void connectError() {
        isConnected = false;
        isConnectFailed = true;
        if (mListener != null) {
            mListener.onRoomDisconnected("连接已断开", getConnectionType());
        }
        if (mWorkThread != null) { mWorkThread.work = false; }
    }

    /**
     * isConnected is set before the asynchronous login finishes. On success the flow goes on to
     * joinGroup; a login error is only logged, and no retry is made here.
     */
    @Override
    public void connect() {
        if (connected()) {
            return;
        }
        XLog.i("imConnect   login_before", TAG, 0);
        isConnected = true;
        Log.i(TAG, "connect");
        //登录
        V2TIMManager.getInstance().login(mUserAccount, mUserSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                XLog.i("imConnect   login_onSuccess", TAG, 0);
                joinGroup(mGroupId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                XLog.i("imConnect   login_onError :state = " + errorCode + "," + errorMsg, TAG, 0);
            }
        });

    }

    /**
     * Both conditions must hold: the SDK's login status must equal 1 and this object must not have
     * passed through connectError since its last connect.
     */
    @Override
    public boolean connected() {
        return V2TIMManager.getInstance().getLoginStatus() == 1 && isConnected;
    }

    /**
     * The message listener is removed first so nothing more is delivered while shutting down. When
     * NetUtil reports network state -1, clear() runs at once without a logout call; otherwise it
     * runs after logout succeeds or fails.
     */
    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect onSuccess");
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);
        if (mContext != null && NetUtil.getNetWorkState(mContext) == -1) {
            clear();
        } else {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    clear();
                }

                @Override
                public void onError(int i, String s) {
                    clear();
                }
            });
        }
    }

    /**
     * Ends the session: notifies the listener, stops the worker, discards any unsent messages and
     * uninitialises the SDK, so init must be called again before reuse.
     */
    private void clear() {
        if (mListener != null) {
            mListener.onRoomDisconnected("连接已断开", getConnectionType());
        }
        if (mWorkThread != null) {
            mWorkThread.requestStop();
            // The interrupt wakes a worker blocked in take(), which then sees the cleared flag and
            // exits its loop.
            mWorkThread.interrupt();
            mWorkThread = null;
        }
        if (mArrayBlockingQueue != null) {
            mArrayBlockingQueue.clear();
        }
        V2TIMManager.getInstance().unInitSDK();
    }

    @Override
    public void close() {

    }

    /**
     * The listener is nulled first, so the onRoomDisconnected call inside clear() is skipped when
     * tearing down this way.
     */
    @Override
    public void destory() {
        mListener = null;
        disconnect();
    }

    /**
     * Builds [name, args...]; only the first extra argument is used later, and it must be a
     * JSONObject or the message is dropped.
     */
    @Override
    public void sendMessageToConnection(String name, Object userdata, Object... args) {
        JSONArray jsonArgs = new JSONArray();
        jsonArgs.put(name);
        if (args != null) {
            for (Object arg : args) {
                jsonArgs.put(arg);
            }
        }
        SendMessage sendMessage = interceptSendMessage(jsonArgs);
        checkGroupCacheAndSendMessage(sendMessage);
    }

    @Override
    public String getConnectionType() {
        return "signalConnection_tencent";
    }

    private void receiveMessage() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(v2TIMAdvancedMsgListener);
    }

    /**
     * Events named sendMessage travel as text elements; all others go as custom elements holding
     * the JSON bytes. Every send is addressed to the group, with the priority chosen in
     * interceptSendMessage.
     */
    private void sendTencentMessage(final SendMessage sendMessage) {
        if (sendMessage == null) {
            return;
        }
        V2TIMMessage v2TIMMessage = null;
        if ("sendMessage".equals(sendMessage.event)) {
            v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(sendMessage.message);
        } else {
            v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(sendMessage.message.getBytes());
        }

        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, null, sendMessage.groupID, sendMessage.priority, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int i) {
                Log.i(TAG, "sendTencentMessage,progress = " + i);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.i(TAG, "sendTencentMessage,onSuccess = " + v2TIMMessage);
                handleSendResult(sendMessage, false);
            }

            // Error 80001 is echoed locally with a block marker; other errors skip the echo.
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "sendTencentMessage,onError = " + i + "," + s);
                // Apart from 80001, an error does not echo the message locally, but it still
                // wakes the worker.
                if (i != 80001) {//消息被拦截
                    if (mWorkThread != null) { mWorkThread.requestNotify(); }
                    return;
                }
                handleSendResult(sendMessage, true);
            }
        });

    }

    /**
     * Wakes the worker first, then echoes the sent JSON back to the listener as if it had been
     * received. When isBlock is set and msg holds a non-empty message string, that inner JSON
     * gains "suggestion":"block" before the echo; for example {"text":"hi"} becomes
     * {"text":"hi","suggestion":"block"}.
     */
    private void handleSendResult(SendMessage sendMessage, boolean isBlock) {
        if (mWorkThread != null) { mWorkThread.requestNotify(); }

        JSONObject sendMsgObj;
        try {
            sendMsgObj = new JSONObject(sendMessage.message);
            JSONObject msg;
            String msgDate = sendMsgObj.optString("msg");
            msg = new JSONObject(msgDate);
            if (msg.has("message") && isBlock) {
                String optString = msg.optString("message");
                if (!TextUtils.isEmpty(optString)) {
                    JSONObject message = new JSONObject(optString);
                    message.put("suggestion", "block");
                    msg.put("message", message);
                    sendMsgObj.put("msg", msg);
                }

            }
            // The echo uses the send-side recipient rules and the local clock, not the server's
            // timestamp.
            if (checkMsgHandlerOnSend(sendMessage.event, msg)) {
                handleReceiveMessage(sendMsgObj.toString(), System.currentTimeMillis());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by incoming messages and local echoes; a duplicate uuid leaves message empty, so the
     * notification is skipped.
     */
    private void handleReceiveMessage(String data, long timestamp) {
        ReceiveMessage receiveMessage = new ReceiveMessage();
        receiveMessage.analysisMessage(data, timestamp);
        if (mListener == null || TextUtils.isEmpty(receiveMessage.message)) {
            return;
        }
        JSONObject msg = null;
        try {
            msg = new JSONObject(receiveMessage.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is passed as a JSONObject when it parses, otherwise as the raw string.
        mListener.onRoomNotification(receiveMessage.event, new Object[]{msg != null ? msg : receiveMessage.message}, getConnectionType(), false);
    }


    //加入消息队列
    private void addMessageTask(SendMessage sendMessage) {
        Log.i(TAG, "addMessageTask");
        try {
            // put() blocks the calling thread while the queue already holds 10000 messages.
            mArrayBlockingQueue.put(sendMessage);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //构建SendMessage
    private SendMessage interceptSendMessage(JSONArray args) {
        // Returns null when there is no second argument, since args.get(1) then throws and the
        // exception is caught, or when that argument is not a JSONObject.
        SendMessage sendMessage = null;
        try {
            String name = args.getString(0);
            Object arg = args.get(1);
            Log.i(TAG, "interceptSendMessage,name = " + name + ",data = " + arg);
            if (arg instanceof JSONObject) {
                JSONObject msg = (JSONObject) arg;
                sendMessage = new SendMessage();
                JSONObject data = new JSONObject();
                // The caller's JSONObject is modified in place: fromID and ts are written into it.
                msg.put("fromID", userId);
                // ts is in seconds on the adjusted clock; for example, with currentTimeMillis
                // 10,000,500 and mDifferenceTime 500 the value is 10,000.
                msg.put("ts", (System.currentTimeMillis() - mDifferenceTime) / 1000);
                data.put("msgType", name);
                data.put("msg", msg);
                sendMessage.groupID = mGroupId;
                // Role 0 gets priority 1 and every other role gets 2; the event name overrides
                // this, with sendMessage set to 3 and RecordSignInfo to 1.
                if (role == 0) {
                    sendMessage.priority = 1;
                } else {
                    sendMessage.priority = 2;
                }
                if ("sendMessage".equals(name)) {
                    sendMessage.priority = 3;
                } else if ("RecordSignInfo".equals(name)) {
                    sendMessage.priority = 1;
                }
                sendMessage.message = data.toString();
                sendMessage.event = name;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessage;
    }

    /**
     * Decides what becomes of each outgoing message. A msg with no name field is always queued.
     * ClassBegin and EveryoneBanChat are queued only in room type 7 and are otherwise dropped.
     * UpdateTime is never sent; it is answered locally. Any other named message is queued.
     */
    private void checkGroupCacheAndSendMessage(SendMessage sendMessage) {
        if (sendMessage == null) {
            return;
        }

        JSONObject sendMsgObj;
        try {
            sendMsgObj = new JSONObject(sendMessage.message);
            JSONObject msg;
            String msgDate = sendMsgObj.optString("msg");
            msg = new JSONObject(msgDate);
            if (msg.has("name")) {
                String name = msg.getString("name");
                if (!"ClassBegin".equals(name) && !"EveryoneBanChat".equals(name)) {
                    if ("UpdateTime".equals(name)) {
                        // UpdateTime gets a fresh ts from updateBoxing and is delivered straight
                        // to the listener without going through the IM server.
                        ReceiveMessage message = updateBoxing(sendMessage);
                        if (mListener == null || TextUtils.isEmpty(message.message)) { return; }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(message.message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mListener.onRoomNotification(message.event, new Object[]{json}, getConnectionType(), false);
                    } else {
                        addMessageTask(sendMessage);
                    }
                } else {
                    if (TKRoomManagerImpl.getInstance().getRoomType() == 7) {
                        Map<String, Object> map = new HashMap<>();
                        Iterator<?> iterator = msg.keys();
                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next().toString());
                            map.put(key, msg.get(key));
                        }

                        addMessageTask(sendMessage);
                    }

                }
            } else {
                addMessageTask(sendMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each custom-info entry of the group becomes one notification, delivered with the last
     * argument true, which separates them from live messages.
     */
    private void getGroupInfo(String groupId) {
        ArrayList<String> groupIdList = new ArrayList<>(Arrays.asList(groupId));
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // The null check sits in the loop condition, so a null result list is treated as
                // empty.
                for (int i = 0; v2TIMGroupInfoResults != null && i < v2TIMGroupInfoResults.size(); i++) {
                    V2TIMGroupInfoResult v2TIMGroupInfoResult = v2TIMGroupInfoResults.get(i);
                    Map<String, byte[]> customInfo = v2TIMGroupInfoResult.getGroupInfo().getCustomInfo();
                    List<ReceiveMessage> messages = groupInfoBoxing(customInfo);
                    for (int i1 = 0; i1 < messages.size(); i1++) {
                        ReceiveMessage message = messages.get(i1);
                        if (mListener == null || TextUtils.isEmpty(message.message)) {
                            continue;
                        }
                        JSONObject json = null;
                        try {
                            json = new JSONObject(message.message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mListener.onRoomNotification(message.event, new Object[]{json != null ? json : message.message}, getConnectionType(), true);
                    }
                }
            }

            @Override
            public void onError(int i, String groupID) {
            }
        });
    }

    /**
     * Each value is decoded as JSON; empty or unparsable values are skipped. An isPub of 1 maps to
     * pubMsg, and anything else, including a missing isPub that optInt reads as 0, maps to delMsg.
     * For example, {"isPub":0,"id":"a"} becomes a delMsg carrying that JSON.
     */
    private List<ReceiveMessage> groupInfoBoxing(Map<String, byte[]> body) {
        List<ReceiveMessage> list = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : body.entrySet()) {
            String value = new String(entry.getValue());
            try {
                if (!TextUtils.isEmpty(value)) {
                    JSONObject jsonObject = new JSONObject(value);
                    int isPub = jsonObject.optInt("isPub");

                    ReceiveMessage receiveMessage = new ReceiveMessage();
                    receiveMessage.event = isPub == 1 ? "pubMsg" : "delMsg";
                    receiveMessage.message = jsonObject.toString();

                    list.add(receiveMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Parses the queued {msgType, msg} JSON, overwrites msg.ts with the adjusted time in seconds
     * and keeps the original event. If parsing fails, message stays null and the caller drops the
     * notification.
     */
    private ReceiveMessage updateBoxing(SendMessage sendMessage) {
        long timestamp = System.currentTimeMillis() - mDifferenceTime;
        ReceiveMessage receiveMessage = new ReceiveMessage();

        JSONObject sendMsgObj;
        try {
            sendMsgObj = new JSONObject(sendMessage.message);
            JSONObject msg;
            String msgDate = sendMsgObj.optString("msg");
            msg = new JSONObject(msgDate);

            msg.put("ts", timestamp / 1000);
            receiveMessage.message = msg.toString();
            receiveMessage.event = sendMessage.event;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiveMessage;
    }

    /**
     * Runs only after a successful login. On success it signals tencentImJoinRoom to the listener
     * and then loads the group's custom info; a join error is only logged.
     */
    private void joinGroup(String groupId) {
        V2TIMManager.getInstance().joinGroup(groupId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                XLog.i("imConnect   joinGroup onSuccess", TAG, 0);
                if (mListener != null) {
                    XLog.i("imConnect   joinGroup  RecordSignInfo", TAG, 0);

                    mListener.onRoomResponse("tencentImJoinRoom", null, null, null, getConnectionType());
                }
                getGroupInfo(mGroupId);
            }

            @Override
            public void onError(int i, String s) {
                XLog.i("imConnect   joinGroup onError , s = " + s + "," + "code = " + i, TAG, 0);
            }
        });
    }

    /**
     * Decides whether a message this user has just sent should also be shown to this user. Special
     * toID values that exclude the sender always return false. __allSuperUsers returns false when
     * isAllSuperUsers holds for the local role, and __allExceptAuditor returns false for role 98.
     * Any other toID containing "__" passes. A plain toID passes only when it equals this user's
     * peerId, so an empty toID fails unless peerId is empty too.
     */
    private boolean checkMsgHandlerOnSend(String event, JSONObject msg) {
        boolean res = true;
        String toID = msg.optString("toID");
        String id = msg.optString("id");
        TKRoomManager tkRoomManager = TKRoomManager.getInstance();
        int localUserRole = tkRoomManager.getMySelf().getRole();
        String peerId = tkRoomManager.getMySelf().getPeerId();

        // A setProperty whose id is this user's own peerId is always delivered, whatever its toID
        // says.
        if ("setProperty".equals(event) && peerId.equals(id)) {
            return true;
        }

        if (toID.contains("__")) {
            switch (toID) {
                case "__allExceptSender":
                case "__allExceptAuditorAndSender":
                    return false;
                case "__allSuperUsers":
                    if (isAllSuperUsers(localUserRole)) {
                        return false;
                    }
                    break;
                case "__allExceptAuditor":
                    if (localUserRole == 98) {
                        return false;
                    }
                    break;
                case "__none":
                    return false;

                default:
                    return res;
            }
        } else {
            return TextUtils.equals(peerId, toID);
        }

        return res;
    }

    /**
     * Same rules as checkMsgHandlerOnSend, except that __allExceptSender passes through the
     * default branch and __allExceptAuditorAndSender rejects only role 98, because a received
     * message was sent by someone else.
     */
    private boolean checkMsgHandlerOnRecv(String event, JSONObject msg) {
        boolean res = true;
        String toID = msg.optString("toID");
        String id = msg.optString("id");
        TKRoomManager tkRoomManager = TKRoomManager.getInstance();
        int localUserRole = tkRoomManager.getMySelf().getRole();
        String peerId = tkRoomManager.getMySelf().getPeerId();

        if ("setProperty".equals(event) && peerId.equals(id)) {
            return true;
        }

        if (toID.contains("__")) {
            switch (toID) {
                case "__allExceptAuditorAndSender":
                case "__allExceptAuditor":
                    if (localUserRole == 98) {
                        return false;
                    }
                    break;
                case "__allSuperUsers":
                    if (isAllSuperUsers(localUserRole)) {
                        return false;
                    }
                    break;
                case "__none":
                    return false;
                default:
                    return res;
            }
        } else {
            return TextUtils.equals(peerId, toID);
        }

        return res;
    }


    /**
     * Caches the last count that succeeded; on error the callback gets that cached value, which is
     * 0 until a query has succeeded.
     */
    @Override
    public void getGroupOnlineMemberCount(final OnlineMemberCountCallback callback) {
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(mGroupId, new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                onlineMemberCount = integer;
                if (callback != null) {
                    callback.callback(onlineMemberCount);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.callback(onlineMemberCount);
                }
            }
        });

    }

    private int onlineMemberCount = 0;

    /**
     * True for every role except 0, 1 and 5; for example, role 2 returns true.
     */
    private boolean isAllSuperUsers(int role) {
        return role != 0 && role != 1 && role != 5;
    }

    /**
     * message holds the serialized {msgType, msg} JSON, event holds the msgType name, groupID is
     * the target group, and priority is the value passed to the SDK's send call.
     */
    public static class SendMessage {

        private static final int TYPE_SEND_C2C = 0;
        private static final int TYPE_SEND_GROUP = 1;

        private String userID;
        private String groupID;
        private int type;

        private String message;

        private int priority;

        private String event;
    }

    public static class ReceiveMessage {
        private String event;//消息类型
        private String message;//消息内容

        /**
         * Fills event and message from {msgType, msg}. A non-empty uuid that is already in
         * cacheMap marks the message as a duplicate by leaving message empty; otherwise the uuid
         * is recorded. If the JSON cannot be parsed, both fields stay null.
         */
        void analysisMessage(String data, long timestamp) {
            try {
                JSONObject dataObject = new JSONObject(data);
                event = dataObject.optString("msgType");
                String msg = dataObject.optString("msg");
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.has("uuid")) {//判断是否有uuid
                    String optString = jsonObject.optString("uuid");
                    // An empty uuid is never treated as a duplicate, although it is still stored.
                    if (!TextUtils.isEmpty(optString) && cacheMap.containsKey(optString)) {//存在为重复数据
                        message = "";
                    } else {//不存在，写入
                        cacheMap.put(optString, optString);
                        message = msg;
                    }
                } else {
                    message = msg;
                }

                if (!dataObject.has("ts")) {//没有ts放入自己的服务器的时间
                    dataObject.put("ts", timestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection settings copied into the outer object by init. appId must be numeric or empty;
     * differenceTime, in milliseconds, is subtracted from the local clock when building each ts.
     */
    public static class Params extends SignalingParams {

        private String userAccount;
        private String groupId;
        private String appId;
        private String userSign;
        private String roomId;
        private long differenceTime;
        private String userId;
        private int role;

        public Params(String userAccount, String groupId, String appId, String userSign, String roomId, String userId, long differenceTime, int role) {
            this.userAccount = userAccount;
            this.groupId = groupId;
            this.appId = appId;
            this.userSign = userSign;
            this.roomId = roomId;
            this.differenceTime = differenceTime;
            this.userId = userId;
            this.role = role;
        }
    }
}
