/*
 * Runs a room signaling channel through a JavaScript IM adapter page loaded in a WebView. Commands
 * go out as JSON passed to window.nativeToIMadapterAction, and replies and events return through
 * the adapter interface callback to handleCallback, which dispatches on their command field.
 * Startup is a chain of replies: page ready leads to create, create to event subscription and
 * login, SDK ready to profile update and group join, and a joined group to imJoinRoom. Outgoing
 * room messages get a priority and go on a bounded queue that WorkThread drains one per send
 * result. Received and echoed messages are filtered by target and role before reaching the
 * RoomListener.
 */
package com.velmeren.signaling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velmeren.room.TKRoomManager;
import com.velmeren.tkwebview.TKIMAdapterInterface;
import com.velmeren.tkwebview.TKWebView;
import com.velmeren.utils.NetUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thirdpatry.elvishew.xlog.XLog;

public class SignalConnectionIMImp extends SignalConnection<SignalConnectionIMImp.Params> {
    private final static String TAG = "SignalConnectionIMImp";
    /**
     * Set by disconnect when messages are still queued. The send result handlers then call
     * clearRoom once the queue is empty, and connectSuccess clears the flag again.
     */
    private boolean mleaveroomPending = false;
    private String mUserAccount;
    private String mGroupId;
    /**
     * Parsed from Params.appId in init and sent in the create command; it keeps its previous value
     * (0 at first) when appId is empty.
     */
    private int sdkAppID;
    private String mUserSig;
    private Context mContext;
    private RoomListener mListener;
    /**
     * Milliseconds subtracted from the local clock before outgoing messages are stamped with ts in
     * seconds.
     */
    private long mDifferenceTime;
    /**
     * Set by a successful login or a connected net state, and cleared by disconnect and
     * connetError; connetError reports a disconnect only on the true-to-false change.
     */
    private boolean isConnected = false;

    /**
     * Holds prepared outgoing messages between the calling threads and WorkThread. It is recreated
     * with capacity 10000 on each init, and put blocks once it is full.
     */
    private ArrayBlockingQueue<SendMessage> mArrayBlockingQueue;
    private WorkThread mWorkThread;
    private String userId;
    private int role;
    private String nickname;
    private String roomId;
    /**
     * Only the most recent callback passed to getGroupOnlineMemberCount is kept, and it receives
     * the next member count reply.
     */
    private OnlineMemberCountCallback onlineMemberCountCallback;
    private ScheduledExecutorService scheduledExecutorService;
    private TKWebView tkWebView;

    /**
     * JS_SUCCESS and JS_ERROR are values of a reply's type field. COMMAND_* and ON_* are values of
     * its command field that handleCallback switches on, and SEND_ON_* are event names passed to
     * on() to subscribe to those events.
     */
    private final String JS_SUCCESS = "IMadapter_result";
    private final String JS_ERROR = "IMadapter_error";
    private final String SEND_ON_KICKED_OUT = "kickedOut";
    private final String SEND_ON_MESSAGE_RECEIVED = "onMessageReceived";
    private final String ON_LOG = "IMadapter_log";
    private final String SEND_ON_LOG = "log";
    private final String SEND_ON_SDKSTATEREADY = "sdkStateReady";
    private final String SEND_ON_NET_STATE_CHANGE = "netStateChange";
    private final String ON_KICKED_OUT = "IMadapter_on_kickedOut";
    private final String ON_MESSAGE_RECEIVED = "IMadapter_on_onMessageReceived";
    private final String ON_NET_STATE_CHANGE = "IMadapter_on_netStateChange";
    private final String COMMAND_READY = "IMadapter_ready";
    private final String COMMAND_IMSDKREADY = "IMadapter_on_sdkStateReady";
    private final String COMMAND_CREATE = "IMadapter_create";
    private final String COMMAND_LOGIN = "IMadapter_login";
    private final String COMMAND_ON = "IMadapter_on";
    private final String COMMAND_OFF = "IMadapter_off";
    private final String COMMAND_LOGOUT = "IMadapter_logout";
    private final String COMMAND_JOIN_GROUP = "IMadapter_joinGroup";
    private final String COMMAND_QUIT_GROUP = "IMadapter_quitGroup";
    private final String COMMAND_GET_GROUP_PROFILE = "IMadapter_getGroupProfile";
    private final String COMMAND_GET_GROUP_ONLINE_MEMBER_COUNT = "IMadapter_getGroupOnlineMemberCount";
    private final String COMMAND_SEND_TEXT_MESSAGE = "IMadapter_sendTextMessage";
    private final String COMMAND_SEND_CUSTOM_MESSAGE = "IMadapter_sendCustomMessage";
    private final String COMMAND_DESTROY = "IMadapter_destroy";
    private final String COMMAND_UPDATEMYPROFILE = "IMadapter_updateMyProfile";
    /**
     * Becomes true when the page confirms the destroy command. After that, disconnect tears down
     * locally without another round trip; init resets it.
     */
    private boolean isDestroyIM = false;
    private final Object mainHandlerLock = new Object(); // mainHandler 保护锁
    /**
     * Bound to the context's main looper in init; used to run WebView calls on the UI thread and
     * to delay login retries.
     */
    private Handler mainHandler = null;
    /**
     * connectSuccess acts only after login has succeeded; clearRoom resets this flag.
     */
    private boolean isLoginSuccess = false;
    private boolean isInited = false;
    /**
     * Property keys that lift a setProperty message from low to normal priority for roles that
     * isAllSuperUsers accepts. Any one listed key among others is enough.
     */
    private List<String> predefinedPropertys = Arrays.asList("hasaudio", "hasvideo", "id", "nickname", "role", "publishstate");

    /**
     * Must run before any other method, since it creates the queue, the worker thread, the
     * main-thread handler and the WebView the others use. Calling it again destroys the previous
     * WebView and stops the previous worker before starting fresh. The page load later triggers
     * the IMadapter_ready reply that starts the create and login chain.
     */
    @Override
    public void init(Context context, Params params, RoomListener listener) {
        if (isInited && tkWebView != null) {
            XLog.i("IM Have been initialized", TAG, 0);
            tkWebView.destroy();
            tkWebView = null;
        }
        isInited = true;
        mListener = listener;
        mContext = context;
        mUserAccount = params.userAccount;
        mGroupId = params.groupId;
        // Integer.valueOf throws NumberFormatException for a non-numeric appId; an empty or null
        // appId leaves sdkAppID unchanged.
        if (!TextUtils.isEmpty(params.appId))
            sdkAppID = Integer.valueOf(params.appId);
        mUserSig = params.userSign;
        mDifferenceTime = params.differenceTime;
        userId = params.userId;
        role = params.role;
        nickname = params.nickname;
        roomId = params.roomId;
        // Stopping alone would leave the old thread blocked in take on the old queue. The
        // interrupt wakes it, so its loop sees work false and ends.
        if (mWorkThread != null) {
            mWorkThread.requestStop();
            mWorkThread.interrupt();
        }
        // A new queue per init drops anything left over from a previous session.
        mArrayBlockingQueue = new ArrayBlockingQueue<>(10000);
        mWorkThread = new WorkThread();
        mWorkThread.requestStart();
        isDestroyIM = false;
        synchronized (mainHandlerLock) {
            mainHandler = new Handler(mContext.getMainLooper());
        }

        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        tkWebView = new TKWebView(mContext);
        tkWebView.setFocusable(false);
        tkWebView.setFocusableInTouchMode(false);
        // The page reaches the adapter singleton under the JavaScript name AndroidSDKInterface,
        // and the callback set below routes every message from it to handleCallback.
        tkWebView.addJavascriptInterface(TKIMAdapterInterface.getInstance(), "AndroidSDKInterface");
        tkWebView.loadUrl("file:///android_asset/dist/index.html");
        XLog.i("webIM load", TAG, 0);
        TKIMAdapterInterface.getInstance().setWBCallBack(new TKIMAdapterInterface.IWBCallback() {
            @Override
            public void IMadapterAction(String msg) {
                handleCallback(msg);
            }
        });
    }

    @Override
    public boolean connected() {
        return isConnected;
    }

    /**
     * Does nothing; the connection is driven by the page load started in init.
     */
    @Override
    public void connect() {

    }

    /**
     * Defers while messages are queued: it only sets mleaveroomPending and returns, and a later
     * send result finishes the teardown with clearRoom. Otherwise it clears isConnected and does
     * one of two things. If the adapter is already destroyed or NetUtil reports -1, it clears the
     * room at once. If not, it sends the destroy command and waits for the IMadapter_destroy reply
     * to call clearRoom.
     */
    @Override
    public void disconnect() {
        if (!mArrayBlockingQueue.isEmpty()) {
            mleaveroomPending = true;
            return;
        }
        XLog.i("disconnect onSuccess ", TAG, 0);
        isConnected = false;
        if (isDestroyIM || (mContext != null
                && NetUtil.getNetWorkState(mContext) == -1)) {
            clearRoom();
        } else {
            destroyIM();
        }
    }

    /**
     * Final local teardown: it destroys the WebView and resets the adapter interface, resets login
     * state and the retry count, stops the worker, empties the queue and tells the listener the
     * room disconnected. The worker field is nulled before stopping, so later notify calls skip
     * that thread.
     */
    private void clearRoom() {
        destroyWebView();
        isLoginSuccess = false;
        reLoginCount = 0;
        WorkThread workThread = mWorkThread;
        mWorkThread = null;
        if (workThread != null) {
            workThread.requestStop();
            workThread.interrupt();
        }
        if (mArrayBlockingQueue != null)
            mArrayBlockingQueue.clear();
        if (mListener != null) {
            mListener.onRoomDisconnected("连接已断开", "signalConnection_im");
        }
    }

    /**
     * Packs the name and arguments as [name, msg...]. Only the first argument reaches
     * interceptSendMessage, and unless it is a JSONObject nothing is sent.
     */
    @Override
    public void sendMessageToConnection(String name, Object userdata,
                                        Object... msg) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(name);
        if (msg != null) {
            for (Object obj : msg) {
                jsonArray.put(obj);
            }
        }
        SendMessage sendMessage = interceptSendMessage(jsonArray);
        checkGroupCacheAndSendMessage(sendMessage);
    }

    @Override
    public void close() {

    }

    /**
     * Clears the listener before disconnecting, so the teardown sends no onRoomDisconnected
     * callback to it.
     */
    @Override
    public void destory() {
        mListener = null;
        disconnect();
    }

    @Override
    public String getConnectionType() {
        return "signalConnection_im";
    }

    /**
     * put blocks the caller while the queue holds 10000 messages; an interrupt during that wait
     * drops the message after printing the trace.
     */
    private void addMessageTask(final SendMessage sendMessage) {
        Log.i(TAG, "addMessageTask");
        try {
            mArrayBlockingQueue.put(sendMessage);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拦截sendtotks消息
     */
    private SendMessage interceptSendMessage(JSONArray object) {
        // Returns null when there is no second element (get throws and the exception is caught) or
        // when it is not a JSONObject. Otherwise the object gains fromID and ts and is wrapped as
        // {msgType: name, msg: object}.
        SendMessage sendMessage = null;
        try {
            String name = object.getString(0);
            Object msg = object.get(1);
            Log.i(TAG, "interceptSendMessage,name = " + name + ",data = " + msg);
            if (msg instanceof JSONObject) {
                JSONObject msgJson = (JSONObject) msg;
                sendMessage = new SendMessage();
                JSONObject json = new JSONObject();
                msgJson.put("fromID", userId);
                // ts is in whole seconds on the corrected clock. With currentTimeMillis 10000 and
                // mDifferenceTime 2500, (10000 - 2500) / 1000 = 7, because integer division drops
                // the remainder.
                msgJson.put("ts", (System.currentTimeMillis() - mDifferenceTime) / 1000);
                if ("RecordSignInfo".equals(name)) {
                    msgJson.put("toID", userId);
                }
                json.put("msgType", name);
                json.put("msg", msgJson);
                sendMessage.groupID = mGroupId;
                // Priority depends on role and event. A role outside isAllSuperUsers gets high. A
                // role it accepts gets low, or normal when a setProperty carries a predefined
                // property key. sendMessage overrides both with lowest. For example, role 0
                // sending setProperty gets high, while role 2 sending setProperty with properties
                // {hasvideo: true} gets normal.
                if (!isAllSuperUsers(role)) {
                    sendMessage.priority = "high";
                } else {
                    sendMessage.priority = "low";
                    if ("setProperty".equals(name) && msgJson.has("properties")) {
                        JSONObject obj = msgJson.getJSONObject("properties");
                        if (isPredefinedProperty(obj)) {
                            sendMessage.priority = "normal";
                        }
                    }
                }
                if ("sendMessage".equals(name)) {
                    sendMessage.priority = "lowest";
                }
                sendMessage.message = json.toString();
                sendMessage.event = name;
            } else {
                sendMessage = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessage;
    }

    /**
     * Routes a prepared message by the name inside its msg object. UpdateTime is never queued; it
     * goes back to the listener at once with a fresh ts. Every other message, named or not, goes
     * onto the queue, and a null message is ignored.
     */
    private void checkGroupCacheAndSendMessage(final SendMessage sendMessage) {
        if (null != sendMessage) {
            try {
                JSONObject msgJSONObj = new JSONObject(sendMessage.message);
                JSONObject msgData = new JSONObject(msgJSONObj.optString(("msg")));
                if (msgData.has("name")) {
                    String eventName = msgData.getString("name");
                    if ("ClassBegin".equals(eventName) || "EveryoneBanChat".equals(eventName)) {
                        addMessageTask(sendMessage);
                    } else if ("UpdateTime".equals(eventName)) {
                        ReceiveMessage receiveMessage = updateBoxing(sendMessage);
                        // If parsing failed in updateBoxing, its message stays null, and
                        // TextUtils.isEmpty treats null as empty, so nothing is delivered.
                        if (mListener != null && !TextUtils.isEmpty(receiveMessage.message)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(receiveMessage.message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mListener.onRoomNotification(receiveMessage.event,
                                    new Object[]{json}, "signalConnection_im", false);
                        }
                    } else {
                        addMessageTask(sendMessage);
                    }
                } else {
                    addMessageTask(sendMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Copies the msg object and overwrites its ts with the current corrected time in seconds, so
     * the local listener sees the moment of sending under the original event name.
     */
    private ReceiveMessage updateBoxing(SendMessage sendMessage) {
        long sendts = System.currentTimeMillis() - mDifferenceTime;
        ReceiveMessage receiveMessage = new ReceiveMessage();
        try {
            JSONObject msgJSONObj = new JSONObject(sendMessage.message);
            JSONObject msgData = new JSONObject(msgJSONObj.optString(("msg")));
            msgData.put("ts", sendts / 1000);
            receiveMessage.message = msgData.toString();
            receiveMessage.event = sendMessage.event;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return receiveMessage;
    }


    /**
     * Called only from WorkThread. sendMessage events go out as text messages without a priority,
     * and all others go out as custom messages carrying event and priority. A null argument, which
     * the worker passes after an interrupted take, returns at once.
     */
    private void sendMessage(final SendMessage sendMessage) {
        if (sendMessage == null)
            return;
        try {
            JSONObject msgJSONObj = new JSONObject(sendMessage.message);
            JSONObject obj = new JSONObject(msgJSONObj.optString("msg"));

            if (sendMessage.event.equals("sendMessage")) {
                sendTextMessage(obj);
            } else {
                sendCustomMessage(sendMessage.event, obj, sendMessage.priority);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //判断自己是否接受该消息
    private boolean checkMsgHandlerOnSend(String name, JSONObject msg) {
        // Decides whether a message the local user sent is also delivered to the local listener
        // once the send reply echoes it. A toID without "__" matches only the own peer ID. Among
        // "__" targets, __allExceptSender, __allExceptAuditorAndSender and __none are never
        // delivered, and __allExceptAuditor skips role 98. __allSuperUsers is delivered only when
        // isAllSuperUsers rejects the own role, and any other "__" string is delivered. For
        // example, toID __all with own role 98 gives true.
        boolean handler = false;
        String toID = msg.optString("toID");
        boolean privacy = toID.contains("__");
        String id = msg.optString("id");
        // Role and peer ID come from the room manager's current self, not from the role field set
        // in init.
        int role = TKRoomManager.getInstance().getMySelf().getRole();
        String meID = TKRoomManager.getInstance().getMySelf().getPeerId();
        if (!privacy) {
            if (TextUtils.equals(meID, toID))
                handler = true;
            else
                handler = false;
        } else {
            switch (toID) {
                case "__all":
                    handler = true;
                    break;
                case "__allSuperUsers":
                    if (isAllSuperUsers(role))
                        handler = false;
                    else
                        handler = true;
                    break;
                case "__allExceptSender":
                case "__allExceptAuditorAndSender":
                    handler = false;
                    break;
                case "__allExceptAuditor":
                    if (role == 98)
                        handler = false;
                    else
                        handler = true;
                    break;
                case "__none":
                    handler = false;
                    break;
                default:
                    handler = true;
                    break;
            }
        }
        // A setProperty aimed at the own id is delivered whatever toID says.
        if ("setProperty".equals(name) && meID.equals(id)) {// 判断强制改变属性的方法
            handler = true;
        }
        return handler;
    }

    //判断自己是否接受该消息
    private boolean checkMsgHandlerOnRecv(String name, JSONObject msg) throws JSONException {
        // Filters messages arriving from the group, with three differences from the send-side
        // check. participantLeft always passes. __all with a toRoles array passes only when the
        // own role is listed. __allExceptAuditorAndSender is treated like __allExceptAuditor, and
        // __allExceptSender has no case of its own, so it passes. For example, __all with toRoles
        // [0, 2] passes for own role 2 but not for role 1.
        boolean handler = false;
        if (name.equals("participantLeft")) {
            return true;
        }
        // A missing toID reads as an empty string and takes the peer-ID comparison branch.
        String toID = msg.optString("toID");
        boolean privacy = toID.contains("__");
        String id = msg.optString("id");
        int role = TKRoomManager.getInstance().getMySelf().getRole();
        String meID = TKRoomManager.getInstance().getMySelf().getPeerId();
        if (!privacy) {
            if (TextUtils.equals(meID, toID))
                handler = true;
            else
                handler = false;
        } else {
            switch (toID) {
                case "__all":
                    if (msg.has("toRoles")) {
                        JSONArray toRoles = msg.optJSONArray("toRoles");
                        for (int i = 0; i < toRoles.length(); i++) {
                            if (toRoles.getInt(i) == role) {
                                handler = true;
                                break;
                            }
                        }
                    } else {
                        handler = true;
                    }
                    break;
                case "__allSuperUsers":
                    if (isAllSuperUsers(role))
                        handler = false;
                    else
                        handler = true;
                    break;
                case "__allExceptAuditor":
                case "__allExceptAuditorAndSender":
                    if (role == 98)
                        handler = false;
                    else
                        handler = true;
                    break;
                case "__none":
                    handler = false;
                    break;
                default:
                    handler = true;
                    break;
            }
        }
        if ("setProperty".equals(name) && meID.equals(id)) {// 判断强制改变属性的方法
            handler = true;
        }
        return handler;
    }

    /**
     * True for every role except 0, 1, 5, 30 and 31; for example, 2 and 98 give true and 1 gives
     * false.
     */
    private boolean isAllSuperUsers(int role) {
        return role != 0 && role != 1 && role != 5 && role != 30 && role != 31;
    }

    /**
     * Returns true as soon as any key of obj is in predefinedPropertys; an empty object gives
     * false.
     */
    private boolean isPredefinedProperty(JSONObject obj) {
        Iterator<String> properyIter = obj.keys();
        while (properyIter.hasNext()) {
            String key = properyIter.next();
            for (String propery : predefinedPropertys) {
                if (key.equals(propery)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Final delivery step for both received and echoed messages. analysisMessage marks a duplicate
     * uuid by leaving message empty, and the method then returns here. participantLeft is reported
     * with only data.userid. Everything else is reported with the parsed object, or with the raw
     * text if it is not valid JSON.
     */
    private void handleReceiveMessage(String msg, long ts) {
        ReceiveMessage receiveMessage = new ReceiveMessage();
        receiveMessage.analysisMessage(msg, ts);
        if (mListener == null || TextUtils.isEmpty(receiveMessage.message))
            return;
        JSONObject json = null;
        try {
            json = new JSONObject(receiveMessage.message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (receiveMessage.event.equals("participantLeft") && json != null) {
            JSONObject data = json.optJSONObject("data");
            mListener.onRoomNotification(receiveMessage.event, new Object[]{data.optString("userid")}, "signalConnection_im", false);
        } else {
            mListener.onRoomNotification(receiveMessage.event,
                    new Object[]{json == null ? receiveMessage.message : json},
                    "signalConnection_im", false);
        }
    }

    @Override
    public void getGroupOnlineMemberCount(OnlineMemberCountCallback callback) {
        this.onlineMemberCountCallback = callback;
        getGroupOnlineMemberCount();
    }

    /**
     * Queued unit of outgoing data: message holds the {msgType, msg} JSON text, event the original
     * name, priority the level set in interceptSendMessage, and groupID the session's group.
     */
    public static class SendMessage {
        private static final int TYPE_SEND_C2C = 0;
        private static final int TYPE_SEND_GROUP = 1;
        private int type;
        private String userID;
        private String groupID;
        private String message;
        private String priority;
        private String event;

    }

    /**
     * event is the msgType of the incoming JSON, and message is the text of its msg field, or
     * empty when the message was a duplicate.
     */
    public static class ReceiveMessage {
        private String event;
        private String message;

        /**
         * The duplicate check uses the static SignalConnection.cacheMap. The first message with a
         * given non-empty uuid is kept and recorded, and later ones get an empty message. A
         * message without a uuid key, or with an empty uuid, is always kept. When msg is missing,
         * message stays null and the caller drops it.
         */
        void analysisMessage(String data, long ts) {
            try {
                JSONObject msgJSONObj = new JSONObject(data);
                event = msgJSONObj.optString("msgType");
                String msg = msgJSONObj.optString("msg");
                if (!msg.isEmpty()) {
                    JSONObject data2 = new JSONObject(msg);
                    if (data2.has("uuid")) {
                        String uuid = data2.optString("uuid");
                        if (!TextUtils.isEmpty(uuid) && SignalConnection.cacheMap.containsKey(uuid)) {
                            message = "";
                        } else {
                            SignalConnection.cacheMap.put(uuid, uuid);
                            message = msg;
                        }
                    } else {
                        message = msg;
                    }

                    if (!msgJSONObj.has("ts")) {
                        msgJSONObj.put("ts", ts);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 消息发送错误
     */
    private void onSendMessageError(JSONObject object) {
        // Send failure reply. If a disconnect is pending and the queue has drained, the room is
        // cleared and nothing else happens. Otherwise the worker is woken so the next message can
        // go, and code 2024 is only logged. When the error carries the failed message, its payload
        // (data for custom, text for text) is parsed. For code 80001 the inner message gains
        // suggestion "block". The result then passes through checkMsgHandlerOnSend to the
        // listener.
        if (mleaveroomPending && mArrayBlockingQueue.isEmpty()) {
            clearRoom();
        } else {
            // Waking the worker before any parsing means a malformed error reply cannot hold up
            // the queue.
            if (mWorkThread != null) {
                mWorkThread.requestNotify();
            }
            if (null != object) {
                JSONObject errorJson = object.optJSONObject("data").optJSONObject("error");
                int errorCode = errorJson.optInt("code");
                if (errorCode == 2024) {
                    XLog.i("用户未登录，不能发送消息", TAG, 0);
                    return;
                }
                String errorMsg = errorJson.optString("message");
                JSONObject errorDataJSONObject = errorJson.optJSONObject("data");
                String msgContent = "";
                if (errorDataJSONObject.has("message")) {
                    JSONObject messageObject = errorDataJSONObject.optJSONObject("message");
                    JSONObject payloadObject = messageObject.optJSONObject("payload");
                    if (payloadObject.has("data")) {
                        msgContent = payloadObject.optString("data");
                    } else if (payloadObject.has("text")) {
                        msgContent = payloadObject.optString("text");
                    }
                    if (!TextUtils.isEmpty(msgContent)) {
                        JSONObject msgJsonObject = null;
                        try {
                            msgJsonObject = new JSONObject(msgContent);
                            String msgType = msgJsonObject.optString("msgType");
                            String detailMessage = msgJsonObject.optString("msg");
                            JSONObject detailMessageObject = new JSONObject(detailMessage);
                            // Only for 80001 with a non-empty message string is the payload
                            // rewritten, and the updated detail object replaces msg so the
                            // listener sees the added suggestion.
                            if (detailMessageObject.has("message") && errorCode == 80001) {
                                String messageData = detailMessageObject.optString("message");
                                if (!TextUtils.isEmpty(messageData)) {
                                    JSONObject messageDataJson = new JSONObject(messageData);
                                    messageDataJson.put("suggestion", "block");
                                    detailMessageObject.put("message", messageDataJson);
                                    msgJsonObject.put("msg", detailMessageObject);
                                }
                            }
                            boolean process = checkMsgHandlerOnSend(msgType, detailMessageObject);
                            if (process)
                                handleReceiveMessage(msgJsonObject.toString(), System.currentTimeMillis());
                        } catch (JSONException e) {
                            // A parse failure here is rethrown unchecked rather than printed.
                            throw new RuntimeException(e);
                        }
                        Log.i(TAG, "onSendMessageError： code= " + errorCode + "  message= " + errorMsg);
                    }
                }
            }
        }
    }

    /**
     * 消息发送成功
     */
    private void onSendMessageSuccess(JSONObject object) {
        // Send success reply. After the same pending-disconnect check as the error path, it wakes
        // the worker and reads the echoed message at data.data.message.payload. Every echoed type
        // except ClassBegin is filtered by checkMsgHandlerOnSend and delivered locally with the
        // current time. The sender therefore sees its own message only after the adapter has
        // accepted it.
        try {
            if (mleaveroomPending && mArrayBlockingQueue.isEmpty()) {
                clearRoom();
            } else {
                if (mWorkThread != null) {
                    mWorkThread.requestNotify();
                }
                if (null != object) {
                    String type = object.getString("type");
                    JSONObject jsonObject = object.optJSONObject("data");
                    JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                    JSONObject messageObject = dataJSONObject.optJSONObject("message");
                    JSONObject payloadObject = messageObject.optJSONObject("payload");
                    String msgContent = "";
                    if (payloadObject.has("data")) {
                        msgContent = payloadObject.optString("data");
                    } else if (payloadObject.has("text")) {
                        msgContent = payloadObject.optString("text");
                    }
                    if (!TextUtils.isEmpty(msgContent)) {
                        JSONObject msgJsonObject = new JSONObject(msgContent);
                        String msgType = msgJsonObject.optString("msgType");
                        if (!msgType.equals("ClassBegin")) {
                            String detailMessage = msgJsonObject.optString("msg");
                            JSONObject detailMessageObject = new JSONObject(detailMessage);
                            boolean process = checkMsgHandlerOnSend(msgType, detailMessageObject);
                            if (process)
                                handleReceiveMessage(msgJsonObject.toString(), System.currentTimeMillis());
                        }
                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, e.toString());
        }
    }

    /**
     * 连接状态
     */
    private void onConnectState(String state) {
        // connecting and disconnected both count as a connection error, connected runs
        // connectSuccess, and any other state is ignored.
        if ("disconnected".equals(state)) {
            connetError();
        } else if ("connecting".equals(state)) {
            connetError();
        } else if ("connected".equals(state)) {
            connectSuccess();
        }

    }

    /**
     * 连接错误
     */
    void connetError() {
        // Acts only on the change from connected, so repeated disconnected or connecting events
        // are reported once. Clearing the worker's work flag ends its loop at the next check;
        // connectSuccess later replaces that thread.
        if (isConnected) {
            isConnected = false;
            if (mWorkThread != null) {
                mWorkThread.work = false;
            }
            if (mListener != null) {
                mListener.onRoomDisconnected("连接已断开", "signalConnection_im");
            }
        }
    }

    /**
     * 连接成功
     */
    void connectSuccess() {
        XLog.i("IM connectSuccess ", TAG, 0);
        // Ignored until login has succeeded. A worker whose work flag was cleared is stopped and
        // replaced, because a Thread can be started only once. The listener then receives
        // imJoinRoom, which the join-group reply also sends.
        if (isLoginSuccess) {
            isConnected = true;
            mleaveroomPending = false;
            if (mWorkThread != null && !mWorkThread.work) {
                mWorkThread.requestStop();
                mWorkThread.interrupt();
                mWorkThread = new WorkThread();
                mWorkThread.requestStart();
            }
            if (mListener != null) {
                XLog.i("IM connectSuccess respone imJoinRoom ", TAG, 0);
                // 返回登陆成功
                mListener.onRoomResponse("imJoinRoom", null, null, null,
                        "signalConnection_im");
            }
        }
    }

    //回调在线人数
    private void onMemberCount(JSONObject obj) {
        // Reads data.data.memberCount from the reply; a missing count yields 0 through optInt.
        int count = 0;
        JSONObject jsonObject = obj.optJSONObject("data");
        count = jsonObject.optJSONObject("data").optInt("memberCount");
        if (onlineMemberCountCallback != null) {
            onlineMemberCountCallback.callback(count);
        }
    }

    /**
     * Subscribes to the four adapter events before logging in, so message, net state, kick and
     * SDK-ready replies reach handleCallback from the start.
     */
    void onCreateIM() {
        on(SEND_ON_MESSAGE_RECEIVED);
        on(SEND_ON_NET_STATE_CHANGE);
        on(SEND_ON_KICKED_OUT);
        on(SEND_ON_SDKSTATEREADY);
        loginIM();
    }

    /**
     * Entry point for everything the page sends. type is compared with JS_SUCCESS to tell success
     * from error, and command selects the handler. Replies to text sends are left out of the log.
     * Profile update, logout and quit group replies are accepted without action.
     */
    public void handleCallback(final String msg) {
        JSONObject object = null;
        try {
            object = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = object.optString("type");
        String command = object.optString("command");

        if (!COMMAND_SEND_TEXT_MESSAGE.equals(command)) {
            XLog.i("webIM recevie msg: " + msg, TAG, 0);
        }
        switch (command) {
            case COMMAND_CREATE:
                onCreateIM();
                break;
            // SDK ready: the nickname is set and the group is joined, and the join reply continues
            // at COMMAND_JOIN_GROUP.
            case COMMAND_IMSDKREADY:
                updateMyProfile();
                joinGroup();
                break;
            case COMMAND_UPDATEMYPROFILE:
                break;
            case COMMAND_LOGIN:
                if (isSuccess(type)) {
                    onLoginIMSuccess();
                } else {
                    onLoginIMError(object);
                }
                break;
            case COMMAND_LOGOUT:
                break;
            case ON_MESSAGE_RECEIVED:
                onMessageReceivedIM(command, object);
                break;
            case ON_NET_STATE_CHANGE:
                onNetStateChange(object);
                break;
            // Being kicked offline is reported as participantEvicted for the own userId, with
            // reason 400 and reconnect false.
            case ON_KICKED_OUT:
                try {
                    JSONObject json = new JSONObject();
                    json.put("fromID", userId);
                    json.put("reason", 400);
                    json.put("desc", "im onKickedOffline");
                    json.put("reconnect", false);
                    if (mListener != null) {
                        mListener.onRoomNotification("participantEvicted", new Object[]{json}, "signalConnection_im", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // A successful join tells the listener imJoinRoom and requests the group profile,
            // which comes back as COMMAND_GET_GROUP_PROFILE.
            case COMMAND_JOIN_GROUP:
                if (mListener != null && isSuccess(type)) {
                    mListener.onRoomResponse("imJoinRoom", null, null, null,
                            "signalConnection_im");
                    getGroupProfile();
                }
                break;
            case COMMAND_QUIT_GROUP:
                break;
            case COMMAND_GET_GROUP_PROFILE:
                getGroupProfileIM(command, object);
                break;
            case COMMAND_GET_GROUP_ONLINE_MEMBER_COUNT:
                onMemberCount(object);
                break;
            case COMMAND_SEND_TEXT_MESSAGE:
            case COMMAND_SEND_CUSTOM_MESSAGE:
                if (isSuccess(type)) {
                    onSendMessageSuccess(object);
                } else {
                    onSendMessageError(object);
                }
                break;
            // Page ready proceeds only on success; an error reply stops the startup chain here.
            case COMMAND_READY:
                if (isSuccess(type)) {
                    createIM();
                }
                break;
            // Destroy confirmation: isDestroyIM is set first, so a later disconnect skips the
            // round trip.
            case COMMAND_DESTROY:
                isDestroyIM = true;
                clearRoom();
                break;
            case ON_LOG:
                Log.i(TAG, " IMadapter_log " + msg);
                break;
            default:
                break;
        }
    }

    boolean isSuccess(String type) {
        return TextUtils.equals(JS_SUCCESS, type);
    }

    /**
     * A successful login marks the connection up and resets the retry count.
     */
    void onLoginIMSuccess() {
        isConnected = true;
        isLoginSuccess = true;
        reLoginCount = 0;
    }

    /**
     * Error code 2025 is handled as a successful login. Any other failure, including one without
     * an error object, schedules a retry.
     */
    void onLoginIMError(JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        JSONObject error = jsonObject.optJSONObject("error");
        int code = 0;
        if (error != null) {
            code = error.optInt("code");
            if (code == 2025) {
                onLoginIMSuccess();
                return;
            }
        }


        reLoginIM();

    }

    /**
     * Counts scheduled login retries; reset by a successful login and by clearRoom.
     */
    int reLoginCount = 0;

    /**
     * Retries login one second later on the main thread, up to 30 times. The count rises when a
     * retry runs, so after the first attempt fails there are 30 more, 31 attempts in all. The next
     * failure disconnects and reports onRoomLeave, but only when a listener is set.
     */
    void reLoginIM() {
        if (reLoginCount >= 30) {
            if (mListener != null) {
                disconnect();
                mListener.onRoomLeave("signalConnection_im");
            }
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reLoginCount++;
                loginIM();
            }
        }, 1000);
    }

    /**
     * Passes the whole reply, including its type and command fields, on as a GroupProfile
     * notification.
     */
    private void getGroupProfileIM(String type, JSONObject object) {
        if (mListener != null) {
            mListener.onRoomNotification("GroupProfile", new Object[]{object}, "signalConnection_im", false);
        }
    }

    /**
     * Handles a batch of messages in data.data. Custom elements carry the room message in
     * payload.data and text elements in payload.text. A group tip with operationType 1 becomes a
     * participantJoined notification with default properties. Each message is then filtered by
     * checkMsgHandlerOnRecv and delivered with the element's time. An element that fails to parse
     * is logged, and the loop goes on.
     */
    private void onMessageReceivedIM(String type, JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        JSONArray data = jsonObject.optJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            try {
                String msgContent = "";
                JSONObject msgJSONObject = data.optJSONObject(i);
                JSONObject payloadObject = msgJSONObject.optJSONObject("payload");
                long ts = msgJSONObject.optInt("time");
                String msgType = msgJSONObject.getString("type");
                if (msgType.equals("TIMCustomElem")) {
                    msgContent = payloadObject.optString("data");
                } else if (msgType.equals("TIMTextElem")) {
                    msgContent = payloadObject.optString("text");
                } else if (msgType.equals("TIMGroupTipElem")) {
                    if (payloadObject.has("operationType")) {
                        int operationType = payloadObject.getInt("operationType");
                        if (operationType == 1) {//加入
                            String joinUserNick = msgJSONObject.getString("nick");
                            if (joinUserNick.isEmpty())
                                continue;
                            String memStr = payloadObject.getString("operatorID");
                            // operatorID is split on ':' and its second part is the account:
                            // "x:u1" gives "u1", and a value without ':' gives an empty account.
                            String[] memArr = memStr.split(":");
                            String memberAccount = memArr.length > 1 ? memArr[1] : "";
                            if (memberAccount.equals(userId))// 自己不需要提示
                                continue;
                            if (joinUserNick.equals("tk_real_time_recorder"))// 实时录制
                                continue;
                            if (joinUserNick.equals("tk_mix_stream_pusher"))// 混流
                                continue;
                            String userRole = msgJSONObject.getString("userRole");
                            // Default properties for the joined member: audio and video on,
                            // publishstate 0, fromTIM true, and role as given by the element.
                            JSONObject jsonProperty = new JSONObject();
                            jsonProperty.put("role", userRole);
                            jsonProperty.put("hasaudio", true);
                            jsonProperty.put("hasvideo", true);
                            jsonProperty.put("nickname", joinUserNick);
                            jsonProperty.put("publishstate", 0);
                            jsonProperty.put("id", memberAccount);
                            jsonProperty.put("fromTIM", true);
                            JSONObject jsonPropertys = new JSONObject();
                            jsonPropertys.put("id", memberAccount);
                            jsonPropertys.put("properties", jsonProperty);
                            Log.i(TAG, " memberLIst onRoomNotification  " + jsonProperty.toString());
                            if (mListener != null) {
                                mListener.onRoomNotification("participantJoined", new Object[]{jsonPropertys}, "signalConnection_im", false);
                            }
                        }
                    }
                }
                // Elements with no content, such as group tips, end here.
                if (!TextUtils.isEmpty(msgContent)) {
                    JSONObject msgJsonObject = new JSONObject(msgContent);
                    msgType = msgJsonObject.optString("msgType");
                    String detailMessage = msgJsonObject.optString("msg");
                    JSONObject detailMessageObject = new JSONObject(detailMessage);
                    boolean process = checkMsgHandlerOnRecv(msgType, detailMessageObject);
                    if (process)
                        handleReceiveMessage(msgContent, ts);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, e.toString());
            }
        }
    }

    /**
     * The state is read from data.data.state.
     */
    private void onNetStateChange(JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        String state = jsonObject.optJSONObject("data").optString("state");
        onConnectState(state);
    }


    /**
     * Runs the task inline when already on the main thread or when mainHandler is null. Otherwise
     * it posts the task, checking mainHandler again under mainHandlerLock.
     */
    void runOnUiThread(Runnable runnable) {
        if (mainHandler != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            synchronized (mainHandlerLock) {
                if (mainHandler != null) {
                    mainHandler.post(runnable);
                }
            }
        } else {
            runnable.run();
        }
    }

    /**
     * data must be JSON text, because it is spliced unquoted into
     * window.nativeToIMadapterAction(...) and the page receives it as an object literal. The
     * WebView is touched only on the main thread, and the call is skipped once the WebView is
     * destroyed.
     */
    void loadJavaScript(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tkWebView != null)
                    tkWebView.onLoadJavascript("javascript:window.nativeToIMadapterAction(" + data + ")",
                            null);

            }
        });

    }

    /**
     * Each command is a JSON object with the command name as type, a fresh random uid and an
     * optional data object; here data carries SDKAppID.
     */
    private void createIM() {
        XLog.i("SignalConnectionIMImp create= ", TAG, 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "IMadapter_create");
            jsonObject.put("uid", UUID.randomUUID().toString());
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("SDKAppID", sdkAppID);
            jsonObject.put("data", jsonObject1);
            loadJavaScript(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateMyProfile() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_updateMyProfile");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("nickname", nickname);
            j.put("data", j1);
            Log.i(TAG, " updateMyProfile " + j.toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the account and signature from Params; called after event subscription and again for
     * each retry.
     */
    private void loginIM() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_login");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("userID", mUserAccount);
            j1.put("userSig", mUserSig);
            j.put("data", j1);
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void joinGroup() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_joinGroup");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);

            j.put("data", j1);
            Log.i(TAG, " joinGroup " + j.toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_logout");
            j.put("uid", UUID.randomUUID().toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void quitGroup() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_quitGroup");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);
            j.put("data", j1);
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getGroupProfile() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_getGroupProfile");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);
            j.put("data", j1);
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the adapter interface singleton immediately, then destroys the WebView on the main
     * thread.
     */
    private void destroyWebView() {
        XLog.i("destroyWebView", TAG, 0);
        TKIMAdapterInterface.getInstance().resetInstance();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tkWebView != null) {
                    tkWebView.destroy();
                    tkWebView = null;
                }
            }
        });
    }

    /**
     * Asks the page to shut the adapter down; its IMadapter_destroy reply leads to clearRoom.
     */
    private void destroyIM() {
        XLog.i("destroyIM, send destroy message,", TAG, 0);
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_destroy");
            j.put("uid", UUID.randomUUID().toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text and custom sends share the envelope fields groupID, serial (roomId), type and data;
     * only custom sends add priority.
     */
    private void sendTextMessage(JSONObject msg) {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_sendTextMessage");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);
            j1.put("serial", roomId);
            j1.put("type", "sendMessage");
            j1.put("data", msg);
            j.put("data", j1);
            Log.i(TAG, " 123456 text" + j.toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendCustomMessage(String event, JSONObject msg, String priority) {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_sendCustomMessage");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);
            j1.put("serial", roomId);
            j1.put("type", event);
            j1.put("priority", priority);
            j1.put("data", msg);
            j.put("data", j1);

            Log.i(TAG, " 123456 custom" + j.toString());
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getGroupOnlineMemberCount() {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_getGroupOnlineMemberCount");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("groupID", mGroupId);
            j.put("data", j1);

            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to one adapter event; its firings come back with command names of the form
     * IMadapter_on_ followed by the event name.
     */
    private void on(String type) {
        JSONObject j = new JSONObject();
        try {
            j.put("type", "IMadapter_on");
            j.put("uid", UUID.randomUUID().toString());
            JSONObject j1 = new JSONObject();
            j1.put("eventType", type);
            j.put("data", j1);
            loadJavaScript(j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    private class WorkThread extends Thread {
        /**
         * volatile because requestStop and connetError clear it from other threads while run reads
         * it.
         */
        private volatile boolean work;
        private ReentrantLock mMessageWorkLock = new ReentrantLock();
        private Condition mMessageWorkCondition = mMessageWorkLock.newCondition();
        /**
         * Set by requestNotify under the lock and cleared after each wait, so a signal that
         * arrives before the worker starts waiting is not lost.
         */
        private boolean mNotified = false;

        /**
         * Thread.start may run only once per instance, so every restart needs a new WorkThread.
         */
        void requestStart() {
            XLog.i("imConnect   WorkThread requestStart", TAG, 0);
            work = true;
            start();
        }

        /**
         * The signal frees a worker waiting for a send result. A worker blocked in take also needs
         * interrupt, which every caller adds.
         */
        void requestStop() {
            work = false;
            // 唤醒，使终止线程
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
         * Called by both send result handlers to let the worker take the next message.
         */
        void requestNotify() {
            Log.i(TAG, "WorkThread Notify");
            mMessageWorkLock.lock();
            try {
                // 直接通知工作线程开始，防止工作线程一直在休眠
                mNotified = true;
                mMessageWorkCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMessageWorkLock.unlock();
            }
        }

        /**
         * One message per cycle: take blocks until a message is queued, the message is sent, and
         * the thread then waits until a send result sets mNotified or work is cleared. An
         * interrupt during take yields null, which sendMessage ignores, and the loop then goes on
         * to the wait as usual.
         */
        @Override
        public void run() {
            while (work) {
                SendMessage message = null;
                try {
                    Log.i(TAG, "WorkThread wait get message");
                    message = mArrayBlockingQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (message != null)
                    Log.d(TAG, "WorkThread get priority = " + message.priority + ", message = " + message.message);
                sendMessage(message);

                mMessageWorkLock.lock();
                Log.i(TAG, "WorkThread wait");
                try {
                    while (!mNotified && work) {
                        mMessageWorkCondition.await();
                    }
                    mNotified = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    mMessageWorkLock.unlock();
                }
            }
        }

    }

    /**
     * Session settings that init reads directly. appId is numeric text, and differenceTime is in
     * milliseconds.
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
        private String nickname;

        public Params(String userAccount, String groupId, String appId, String userSign, String roomId, String userId, long differenceTime, int role, String nickname) {
            this.userAccount = userAccount;
            this.groupId = groupId;
            this.appId = appId;
            this.userSign = userSign;
            this.roomId = roomId;
            this.differenceTime = differenceTime;
            this.userId = userId;
            this.role = role;
            this.nickname = nickname;
        }


    }


}
