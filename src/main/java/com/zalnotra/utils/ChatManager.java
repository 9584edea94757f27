/*
 * Keeps the classroom's chat state in one lazily created shared instance. It loads history from
 * the chat-list HTTP endpoint, turns server JSON and live messages into ChatData entries in the
 * shared RoomSession.chatList, and sends text and image messages to everyone, to the caller's
 * group or to one user. History flows from getChatList to the POST callback, which stores
 * chatHistoryResponse, and then to parseChatData, which filters and converts each record, sorts by
 * time and notifies the listener; live messages reach the same list and callback through
 * handleChatData. Muting combines an all-mute flag and a blacklist flag, and the blacklist flag is
 * also saved per room serial in shared preferences with an eight-hour expiry.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talmeno.http.HttpHelp;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.ChatUserBean;
import com.zalnotra.entity.GetHistoryMsgBean;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * @description 聊天管理类
 */
public class ChatManager {

    //聊天列表最大长度
    public static final int CHAT_LIST_LENGTH = 1000;

    //允许聊天
    private static final int CHAT_TYPE_ALLOW_CHAT = 0;
    //全员禁言
    private static final int CHAT_TYPE_ALL_BAN = 1;
    //黑名单
    private static final int CHAT_TYPE_BLACKLIST = 2;
    //全员禁言且在黑名单
    private static final int CHAT_TYPE_DISABLE_CHAT = 3;

    /**
     * The host is read from RoomClient.webServer once, when the class is initialized, so a later
     * change to webServer is not seen by this constant.
     */
    private final static String URI = "https://" + RoomClient.webServer + "/ClientAPI/getChatList";

    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object; release sets it back to null so the next getInstance builds a fresh one.
     */
    private volatile static ChatManager INSTANCE = null;
    /**
     * When false, both send methods ignore chatUser and always address the to-all id.
     */
    private boolean hasPrivateChat = false;
    /**
     * Last successful history response, held until parseChatData consumes it; parseChatData and
     * release both clear it, so parsing again without a new fetch returns at once.
     */
    public static JSONObject chatHistoryResponse;
    /**
     * Created on the first parse and reused after that.
     */
    private static Gson gson;
    /**
     * Group id used by the last history request, or empty when not in a group; getChatList
     * compares it with the current group to skip fetching the same group's history twice.
     */
    private String lastGroup;
    //黑名单
    private static final String BLACK_LIST_PATH = "inblacklist_path";
    /**
     * Used both as the preference key under BLACK_LIST_PATH and as the user-property name tested
     * on members and sent through changeUserProperty.
     */
    private static final String BLACKLIST = "inblacklist";

    /**
     * 是否全员禁言
     */
    private boolean isAllBanChat = false;

    /**
     * 是否被黑名单，true表示被拉黑
     */
    private boolean isBlackList = false;
    /**
     * Recomputed by every getChatState call from isAllBanChat and isBlackList, so outside readers
     * see the value from the most recent isBanChat call.
     */
    public int currentChatType = CHAT_TYPE_ALLOW_CHAT;


    /**
     * 点击要对谁发聊天信息的用户信息
     */
    private RoomUser chatUser;
    /**
     * 聊天数据缓存
     */
    private CopyOnWriteArrayList<ChatData> msgList;

    private ChatManager() {
    }

    public static ChatManager getInstance() {
        // The unlocked test avoids taking the lock once the instance exists; the locked test stops
        // two threads that both saw null from creating two instances.
        if (INSTANCE == null) {
            synchronized (ChatManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new ChatManager();
            }
        }
        return INSTANCE;
    }

    /**
     * 发送给所有人
     *
     * @return
     */
    public boolean isToAll() {
        if (chatUser == null) {
            // 未设置发送消息接收者，默认所有人
            return true;
        } else {
            // A recipient whose peer id equals the to-all id, such as the placeholder built by
            // getChatUser, also counts as everyone.
            return TextUtils.equals(RoomPubMsgToIdUtil.getInstance().getToAll(), chatUser.getPeerId());
        }
    }

    public boolean isIsPrivateChat() {
        return hasPrivateChat;
    }

    public void setHasPrivateChat(boolean hasPrivateChat) {
        this.hasPrivateChat = hasPrivateChat;
    }

    //设置私聊人
    public void setChatUser(RoomUser chatUser) {
        this.chatUser = chatUser;
    }

    //获取私聊人
    public RoomUser getChatUser() {
        // Never returns null: with no recipient set it stores a placeholder whose peer id is the
        // to-all id, so isToAll then returns true.
        if (chatUser == null) {
            RoomUser user = new RoomUser();
            user.setPeerId(RoomPubMsgToIdUtil.getInstance().getToAll());
            ChatManager.getInstance().setChatUser(user);
        }
        return chatUser;
    }

    //获取聊天记录
    public void getChatList(boolean isChatFragment) {
        // With history retention on, history is fetched; otherwise no request is made and, outside
        // a group, only the group tip is removed before the listener is told the list is ready.
        if (RoomControler.isRetainHistoricalMsg()) {
            // Fetches when called from the chat screen, when no group was recorded, or when the
            // group changed; for example lastGroup "a" with current group "a" and isChatFragment
            // false skips the request.
            if (isChatFragment || TextUtils.isEmpty(lastGroup) || !TextUtils.equals(lastGroup, StartGroupingDataUtil.getMyGroupId())) {
                // Requests are sent only from the thread named main; a call from any other thread
                // does nothing.
                if (Thread.currentThread().getName().equals("main")) {
                    RequestParams params = new RequestParams();
                    try {
                        // Without a room serial there is nothing to ask for, so the method returns
                        // before sending.
                        if (StringUtils.isEmpty(RoomVariable.serial))
                            return;

                        params.put("companyid", RoomInfo.getInstance().getCompanyid());
                        params.put("serial", RoomVariable.serial);
                        params.put("userId", TKUserUtil.mySelf_peerId());
                        params.put("ts", System.currentTimeMillis());
                        //分页数
                        params.put("pagesize", 500);
                        //页码
                        params.put("page", 1);
                        //小组
                        if (StartGroupingDataUtil.myselyInGroup()) {
                            // Group history is requested with the group id prefixed by __group:,
                            // the same form the send methods use as a recipient, and lastGroup
                            // records which group was fetched.
                            params.put("groupId", "__group:" + StartGroupingDataUtil.getMyGroupId());
                            lastGroup = StartGroupingDataUtil.getMyGroupId();
                        } else {
                            // An empty lastGroup makes the next call outside a group fetch again.
                            lastGroup = "";
                        }
                    } catch (Exception e) {
                        // A failure while filling params is only logged, and the request is still
                        // sent with whatever was already put.
                        e.printStackTrace();
                    }

                    HttpHelp.getInstance().post(URI, params, (e, s) -> {
                        try {
                            // Only result 0 stores the response; it is parsed at once only while
                            // RoomSession.isInRoom is true, otherwise it waits in
                            // chatHistoryResponse for a later parseChatData call.
                            if (s.getInt("result") == 0) {
                                chatHistoryResponse = s;
                                if (RoomSession.isInRoom) {
                                    parseChatData();
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    });
                }
            }
        } else {
            if (!StartGroupingDataUtil.myselyInGroup()) {
                removeGroupTipsMsg();
                if (listener != null) {
                    listener.onGetMsgSuccess();
                }
            }
        }
    }

    /**
     * Removes at most one entry, the first system entry of type 2 whose msgtype is group, and
     * stops there.
     */
    public void removeGroupTipsMsg() {
        Iterator<ChatData> iterator = RoomSession.chatList.iterator();
        while (iterator.hasNext()) {
            ChatData chatData = iterator.next();
            if (chatData.getType() == 2 && TextUtils.equals(chatData.getMsgtype(), "group")) {
                iterator.remove();
                break;
            }
        }
    }

    public void addGroupTipsMsg(Context context) {
        // Inserts the tip at the top only when the first entry is not already a group tip, so
        // repeated calls add one tip; the text fills the group count into the chat_group string.
        if (RoomSession.chatList.isEmpty() || !TextUtils.equals("group", RoomSession.chatList.get(0).getMsgtype())) {
            ChatData chatData = new ChatData();
            chatData.setType(2);
            chatData.setMsgtype("group");
            chatData.setMessage(String.format(context.getString(R.string.chat_group), StartGroupingDataUtil.getGroupNum()));
            RoomSession.chatList.add(0, chatData);
        }
    }

    //解析聊天记录
    public void parseChatData() {
        // Returns early when no response is waiting, which leaves the current list untouched.
        if (chatHistoryResponse == null)
            return;
        if (gson == null)
            gson = new Gson();

        // The list is emptied before parsing, so history replaces everything shown, including live
        // messages that arrived earlier and any group tip.
        RoomSession.chatList.clear();
        com.zalnotra.entity.GetHistoryMsgBean bean = gson.fromJson(chatHistoryResponse.toString(), com.zalnotra.entity.GetHistoryMsgBean.class);

        // A missing or empty data array still notifies the listener so the screen can show the now
        // empty list, and the stored response is dropped.
        if (bean == null || bean.getData() == null || bean.getData().isEmpty()) {
            // 处理聊天数据为空时的情况
            if (listener != null) {
                listener.onGetMsgSuccess();
            }
            chatHistoryResponse = null;
            return;
        }

        for (int i = 0; i < bean.getData().size(); i++) {
            com.zalnotra.entity.GetHistoryMsgBean.DataBean data = bean.getData().get(i);
            if (data == null) continue;

            // Messages from student, auditor or spectator roles are skipped when the inner test
            // fails; other roles always pass. A student viewer with teacher-only display keeps
            // such a message when its role checks as assistant or teacher or its sender is this
            // user. Any other viewer keeps it unless the viewer is a parent or playback user and
            // the user id list is non-empty, in which case the sender must be in that list or pass
            // the teacher, assistant or patrol check.
            if ((TKUserUtil.isStudent(data.getRole()) || TKUserUtil.isAuditors(data.getRole())
                    || TKUserUtil.isSpectator(data.getRole()))
                    && !(
                    (TKUserUtil.mySelf_isStudent() && RoomControler.isOnlyShowTeachersAndVideos())
                            ? TKUserUtil.isAssistant(data.getRole()) || TKUserUtil.isTeacher(data.getRole())
                            || TKUserUtil.isMyself(data.getFromID())
                            : RoomSession.getInstance().getUserIds().isEmpty()
                            || !(TKUserUtil.mySelf_isParent()
                            || TKUserUtil.mySelf_isPlayback())
                            || TKUserUtil.isTeacher(data.getFromID())
                            || TKUserUtil.isAssistant(data.getFromID())
                            || TKUserUtil.isPatrol(data.getFromID())
                            || RoomSession.getInstance().getUserIds()
                            .contains(data.getFromID()))
            ) {
                continue;
            }

            handleHistoryChatData(data);
        }

        // Sorts by server timestamp ascending, so the oldest message comes first whatever order
        // the response had; Long.compare also avoids the overflow a subtraction could cause.
        Collections.sort(RoomSession.chatList, new Comparator<ChatData>() {
            @Override
            public int compare(ChatData o1, ChatData o2) {
                return Long.compare(o1.getMsgTime(), o2.getMsgTime());
            }
        });
        // With at most 500 records the list stays under CHAT_LIST_LENGTH here, so this mainly
        // notifies the listener.
        setChatListResult();
        chatHistoryResponse = null;
    }

    public void clearAll() {
        // Empties the shared list without notifying the listener.
        RoomSession.chatList.clear();
    }

    //清除学生的聊天
    public void clearChat() {
        // Keeps only entries whose sender is a teacher or assistant; entries with no user, such as
        // the group tip from addGroupTipsMsg, are removed too.
        Iterator<ChatData> iterator = RoomSession.chatList.iterator();
        while (iterator.hasNext()) {
            ChatData chatData = iterator.next();
            ChatUserBean fromUser = chatData.getUser();
            if (fromUser == null) {
                iterator.remove();
                continue;
            }
            int role = fromUser.getRole();
            if (!TKUserUtil.isTeacher(role) && !TKUserUtil.isAssistant(role)) {
                iterator.remove();
            }
        }
    }

    /**
     * 处理聊天信息
     *
     * @param user    发送者
     * @param chat    聊天数据类
     * @param msgData 聊天json
     * @param ts      时间戳
     */
    public void handleChatData(Context context, RoomUser user, ChatData chat, JSONObject msgData, long ts) {
        // optString returns an empty string for a missing key, so a message with no msgtype takes
        // the plain text branch.
        String msg = msgData.optString("msg");
        String msgType = msgData.optString("msgtype");
        if (TextUtils.equals("onlyimg", msgType)) {
            // The thumbnail name puts -1 before the extension: msg abc.png with cospath P gives
            // Pabc-1.png; a name with no dot or with more than one dot gets no image.
            String[] msgs = msg.split("\\.");
            String cospath = msgData.optString("cospath");
            if (msgs.length == 2) {
                String nameExtension = msgs[0] + "-1." + msgs[1];
                //缩略文件的全路径
                String thumbUrl = cospath + nameExtension;
                chat.setImage(thumbUrl);
            }
        } else if (TextUtils.equals("redenvelope", msgType)) {
            // 红包
            String redpacket_id = msgData.optString("redpacket_id");
            String redpacket_blessing = msgData.optString("redpacket_blessing");
            chat.setRedpacket_id(redpacket_id);
            chat.setRedpacket_blessing(redpacket_blessing);
            chat.setMessage(msg);
        } else {
            // 屏蔽词
            String suggestion = msgData.optString("suggestion");
            // A block suggestion swaps the text for the sensitive-word notice only when a context
            // is given; with a null context the original text is shown.
            if ("block".equals(suggestion) && context != null) {
                chat.setMessage(context.getString(R.string.tk_block_sensitive_words));
            } else {
                chat.setMessage(msg);
            }
            chat.setTrans(false);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            // When RoomVariable.path is empty the device's current time is shown, otherwise the
            // message's ts; image and red-envelope messages get no time text.
            String time = format.format(StringUtils.isEmpty(RoomVariable.path) ? new Date(System.currentTimeMillis()) : new Date(ts));
            chat.setTime(time);
        }

        // 禁言时不显示角色 2 和 98 的消息
        if (user != null) {
            // When a message is dropped this way, setChatListResult still runs, so the listener is
            // notified even though nothing was added.
            if (!(isBanChat() && (user.getRole() == 2
                    || user.getRole() == 98))) {
                RoomSession.chatList.add(chat);
            }
        } else {
            RoomSession.chatList.add(chat);
        }
        // Trims at most one oldest entry past CHAT_LIST_LENGTH: with 1001 entries the first goes,
        // leaving 1000.
        setChatListResult();
    }

    /**
     * 处理聊天记录
     *
     * @param data 聊天对象
     */
    private void handleHistoryChatData(com.zalnotra.entity.GetHistoryMsgBean.DataBean data) {
        // Sender, timestamp, recipient, type and trophy title come from the record; the branches
        // below add image, red-envelope or text fields.
        ChatData chatData = getHistoryChatData(data);

        String msg = data.getMsg();
        if ("onlyimg".equals(data.getMsgtype())) {
            String[] msgs = msg.split("\\.");
            if (msgs.length == 2) {
                String nameExtension = msgs[0] + "-1." + msgs[1];
                //缩略文件的全路径
                String thumbUrl = "https://" + WhiteBoardConfig.getsInstance().getFileServerUrl() + ":"
                        + WhiteBoardConfig.getsInstance().getFileServerPort() + nameExtension;
                chatData.setImage(thumbUrl);
            }
        } else if (data.getExtra() != null && data.getMsgtype() != null && "redenvelope".equals(data.getMsgtype())) {//红包
            chatData.setRedpacket_id(data.getExtra().getRedpacket_id());
            chatData.setRedpacket_blessing(data.getExtra().getRedpacket_blessing());
            chatData.setMessage(msg);
        } else {
            chatData.setMessage(msg);
            chatData.setTrans(false);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String time = format.format(new Date(data.getTs()));
            chatData.setTime(time);
        }
        // Entries are added unsorted; parseChatData sorts the whole list after the loop.
        RoomSession.chatList.add(chatData);
    }

    private ChatData getHistoryChatData(com.zalnotra.entity.GetHistoryMsgBean.DataBean data) {
        ChatData chatData = new ChatData();
        chatData.setUser(new ChatUserBean(data.getNickname(), data.getFromID(), data.getRole()));
        chatData.setStystemMsg(false);
        // msgTime keeps the server ts so parseChatData can order records; toName and trophy title
        // are set only when extra is present.
        chatData.setMsgTime(data.getTs());
        chatData.setToId(data.getToID());
        chatData.setType(data.getType());
        chatData.setMsgtype(data.getMsgtype());
        if (data.getExtra() != null) {
            chatData.setToName(data.getExtra().getFromNickname());
            chatData.setTrophyTitleId(data.getExtra().getTrophyTitleId());
        }
        return chatData;
    }

    /**
     * 初始化自己公聊的数据
     *
     * @param user
     * @param toId
     * @param msgData
     */
    public ChatData getChatData(RoomUser user, String toId, JSONObject msgData) {
        // Unlike history entries, msgTime is the local current time; type and msgtype default to 0
        // and an empty string when absent, and user must not be null.
        ChatData chatData = new ChatData();
        chatData.setUser(new ChatUserBean(user.getNickName(), user.getPeerId(), user.getRole()));
        chatData.setStystemMsg(false);
        chatData.setMsgTime(System.currentTimeMillis());
        chatData.setToId(toId);
        chatData.setType(msgData.optInt("type"));
        chatData.setMsgtype(msgData.optString("msgtype"));

        // fromNickname in a sent private message holds the recipient's name, so it becomes toName
        // here; empty values are not copied.
        String fromNickname = msgData.optString("fromNickname");
        if (!TextUtils.isEmpty(fromNickname)) {
            chatData.setToName(fromNickname);
        }

        String trophyTitleId = msgData.optString("trophyTitleId");
        if (!TextUtils.isEmpty(trophyTitleId)) {
            chatData.setTrophyTitleId(trophyTitleId);
        }
        return chatData;
    }

    /**
     * 聊天记录处理完毕
     */
    private void setChatListResult() {
        // Removing a single oldest entry per call keeps the list at the limit as long as each call
        // adds at most one entry.
        if (RoomSession.chatList != null && RoomSession.chatList.size() > CHAT_LIST_LENGTH) {
            RoomSession.chatList.remove(0);
        }
        if (listener != null) {
            listener.onGetMsgSuccess();
        }
    }

    /**
     * 发送文字消息
     */
    public void sendTextMessage(String msg) {
        // 消息发送时间
        Calendar cal = Calendar.getInstance();
        // The UTC zone does not change getTime, which is milliseconds since the epoch either way,
        // so time equals the current system time.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", cal.getTime().getTime());
        // 勋章
        if (TKUserUtil.mySelf().getProperties().get("trophyTitleId") != null) {
            String medal = TKUserUtil.mySelf().getProperties().get("trophyTitleId").toString();
            if (!TextUtils.isEmpty(medal)) {
                map.put("trophyTitleId", medal);
            }
        }

        // 消息类型：0 所有人，1 私聊，2 小组
        int type;
        if (StartGroupingDataUtil.myselyInGroup()) {
            type = 2;
        } else {
            type = 0;
        }

        // Without private chat the message goes to the to-all id with type 0, or 2 in a group;
        // with private chat and no specific recipient, group members send to __group: plus their
        // group id and others to everyone.
        if (hasPrivateChat) {
            if (isToAll()) {
                map.put("type", type);
                if (StartGroupingDataUtil.myselyInGroup()) {
                    // 发送给指定小组
                    TKRoomManager.getInstance().sendMessage(msg, "__group:" + StartGroupingDataUtil.getMyGroupId(), map);
                } else {
                    // 发送给所有人
                    TKRoomManager.getInstance().sendMessage(msg, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                }
            } else {
                // A specific recipient gets type 1, or 2 while in a group, and the message goes
                // straight to that peer id.
                if (StartGroupingDataUtil.myselyInGroup()) {
                    type = 2;
                } else {
                    type = 1;
                }
                map.put("type", type);
                map.put("fromNickname", chatUser.getNickName());
                // 消息发送至指定用户
                TKRoomManager.getInstance().sendMessage(msg, chatUser.getPeerId(), map);
                // A local copy of the sent private message is built from this user and the
                // recipient and passed to onPrivateChat; it is not added to RoomSession.chatList
                // here.
                if (listener != null) {
                    ChatData chatData = new ChatData();
                    chatData.setUser(new ChatUserBean(TKUserUtil.mySelf().getNickName(), TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getRole()));
                    chatData.setType(type);
                    chatData.setStystemMsg(false);
                    chatData.setMessage(msg);
                    chatData.setToId(chatUser.getPeerId());
                    chatData.setToName(chatUser.getNickName());
                    chatData.setMsgtype("txt");
                    chatData.setMsgTime(System.currentTimeMillis());
                    listener.onPrivateChat(chatData);
                }
            }
        } else {
            map.put("type", type);
            // 发送给所有人
            TKRoomManager.getInstance().sendMessage(msg, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
        }
    }

    /**
     * 发送图片消息
     *
     * @param msg
     * @param cosPath
     */
    public void sendImageMessage(String msg, String cosPath) {
        // 消息发送时间
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", cal.getTime().getTime());
        // msgtype onlyimg and cospath let the receiver build the thumbnail path in handleChatData.
        map.put("msgtype", "onlyimg");
        map.put("cospath", cosPath);
        // 勋章
        if (TKUserUtil.mySelf().getProperties().get("trophyTitleId") != null) {
            String medal = TKUserUtil.mySelf().getProperties().get("trophyTitleId").toString();
            if (!TextUtils.isEmpty(medal)) {
                map.put("trophyTitleId", medal);
            }
        }

        // 消息类型：0 所有人，1 私聊，2 小组
        int type;
        if (StartGroupingDataUtil.myselyInGroup()) {
            type = 2;
        } else {
            type = 0;
        }

        if (hasPrivateChat) {
            if (isToAll()) {
                map.put("type", type);
                if (StartGroupingDataUtil.myselyInGroup()) {
                    // 发送给指定小组
                    TKRoomManager.getInstance().sendMessage(msg, "__group:" + StartGroupingDataUtil.getMyGroupId(), map);
                } else {
                    // 发送给所有人
                    TKRoomManager.getInstance().sendMessage(msg, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                }
            } else {
                if (StartGroupingDataUtil.myselyInGroup()) {
                    type = 2;
                } else {
                    type = 1;
                }
                map.put("type", type);
                map.put("fromNickname", chatUser.getNickName());
                // 消息发送至指定用户
                TKRoomManager.getInstance().sendMessage(msg, chatUser.getPeerId(), map);
                if (listener != null) {
                    ChatData chatData = new ChatData();
                    chatData.setUser(new ChatUserBean(TKUserUtil.mySelf().getNickName(), TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getRole()));
                    chatData.setType(type);
                    chatData.setStystemMsg(false);
                    chatData.setMessage(msg);
                    chatData.setToId(chatUser.getPeerId());
                    chatData.setToName(chatUser.getNickName());
                    chatData.setMsgtype("onlyimg");
                    chatData.setMsgTime(System.currentTimeMillis());
                    // The local copy gets the same thumbnail rule as handleChatData: msg x.jpg
                    // with cosPath P gives Px-1.jpg.
                    String[] msgs = msg.split("\\.");
                    if (msgs.length == 2) {
                        String nameExtension = msgs[0] + "-1." + msgs[1];
                        //缩略文件的全路径
                        String thumbUrl = cosPath + nameExtension;
                        chatData.setImage(thumbUrl);
                    }
                    listener.onPrivateChat(chatData);
                }
            }
        } else {
            // 发送给所有人
            map.put("type", type);
            TKRoomManager.getInstance().sendMessage(msg, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(OnChatManagerOperateListener listener) {
        // Only one listener is kept; a new one replaces the old, and release leaves this field as
        // it is.
        this.listener = listener;
    }

    /**
     * Both callbacks have empty defaults, so an implementer overrides only the ones it needs.
     */
    public interface OnChatManagerOperateListener {

        /**
         * 聊天数据处理完毕
         */
        default void onGetMsgSuccess() {
        }

        /**
         * 私聊数据处理完毕
         */
        default void onPrivateChat(ChatData data) {
        }
    }

    private OnChatManagerOperateListener listener;

    /**
     * 释放资源
     */
    public void release() {
        // Callers that kept a reference to this object still see msgList, lastGroup and the
        // listener unchanged; chatHistoryResponse is static, so clearing it affects any instance.
        isAllBanChat = false;
        isBlackList = false;
        hasPrivateChat = false;
        chatHistoryResponse = null;
        INSTANCE = null;
        chatUser = null;
    }

    public String getToUserName(Context context) {
        String name;
        if (isToAll()) {
            name = context.getResources().getString(R.string.tk_all);
        } else {
            // chatUser is read directly and is always set when isToAll is false; names longer than
            // three characters are cut to three plus an ellipsis, for example abcdef becomes
            // abc...
            name = chatUser.getNickName();
            if (!TextUtils.isEmpty(name) && name.length() > 3) {
                name = name.substring(0, 3) + "...";
            }
        }
        return name;
    }

    /**
     * 是否禁言
     */
    public boolean isBanChat() {
        int chatState = getChatState();
        // Any state other than allowed counts as banned, including blacklist alone.
        return chatState != CHAT_TYPE_ALLOW_CHAT;
    }

    /**
     * 获取聊天状态
     */
    private int getChatState() {
        // Both flags give 3, all-mute alone 1, blacklist alone 2, neither 0.
        if (isAllBanChat && isBlackList) {
            //全员禁言且在黑名单
            currentChatType = CHAT_TYPE_DISABLE_CHAT;
        } else if (isAllBanChat) {
            //全员禁言
            currentChatType = CHAT_TYPE_ALL_BAN;
        } else if (isBlackList) {
            //黑名单
            currentChatType = CHAT_TYPE_BLACKLIST;
        } else {
            //允许聊天
            currentChatType = CHAT_TYPE_ALLOW_CHAT;
        }
        return currentChatType;
    }


    public int getChatStateTextRes() {
        // For room layout 14 the hint depends only on isBanChat; other layouts also check this
        // user's own disable-chat state.
        if (RoomInfo.getInstance().getRoomlayout() == 14) {
            if (isBanChat()) return R.string.tk_vlive_chat_unable_speak;
            else return R.string.tk_vlive_chat_tips;
        }
        if (isBanChat() || TKUserUtil.mySelf_disableChat()) return R.string.no_say_something;
        return R.string.say_something;
    }

    //设置全员禁言
    public void setAllBanChat(boolean switcher) {
        isAllBanChat = switcher;
    }

    //设置黑名单
    public void setBlackList(boolean switcher) {
        isBlackList = switcher;
    }

    public int getBlackListSize() {
        int size = 0;
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser user = RoomSession.memberList.get(i);
            // A member counts when its inblacklist property exists and passes Tools.isTure;
            // getBlackList uses the same test.
            if (user.getProperties().containsKey(BLACKLIST) && Tools.isTure(user.getProperties().get(BLACKLIST))) {
                size++;
            }
        }
        return size;
    }

    public List<RoomUser> getBlackList() {
        List<RoomUser> blackList = new ArrayList<>();
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser user = RoomSession.memberList.get(i);
            if (user.getProperties().containsKey(BLACKLIST) && Tools.isTure(user.getProperties().get(BLACKLIST))) {
                blackList.add(user);
            }
        }
        return blackList;
    }

    public void getMeCatchBlackState(Activity activity) {
        // The stored JSON maps each room serial to peerid, role and ts, and an empty object is
        // used when nothing is stored.
        String json = SharePreferencesHelper.getString(activity, BLACK_LIST_PATH, BLACKLIST, "{}");
        try {
            JSONObject object = new JSONObject(json);
            if (object.length() > 0) {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String serial = iterator.next();
                    if (serial.equals(RoomInfo.getInstance().getSerial())) {
                        JSONObject subObject = object.optJSONObject(RoomInfo.getInstance().getSerial());
                        if (subObject != null && subObject.length() > 0) {
                            String peerid = subObject.optString("peerid");
                            int role = subObject.optInt("role");
                            long ts = subObject.optLong("ts");
                            // For this room, when the stored peer id and role match this user and
                            // the entry is younger than eight hours, that is 28,800,000 ms, the
                            // blacklist property is set again for this user through
                            // changeUserProperty; older entries are removed.
                            if (peerid.equals(TKUserUtil.mySelf_peerId()) && role == TKUserUtil.mySelf().getRole()) {
                                //存在8小时之内，为真
                                if (System.currentTimeMillis() - ts < 8 * 60 * 60 * 1000) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put(BLACKLIST, true);
                                    TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), "__allSuperUsers", map);
                                } else {
                                    //超过8小时删除
                                    iterator.remove();
                                }
                            }
                        }
                    } else {
                        // Entries for other rooms are pruned after eight hours, whatever peer they
                        // belong to.
                        JSONObject subObject = object.optJSONObject(serial);
                        long ts = subObject.optLong("ts");
                        //超过8小时删除
                        if (System.currentTimeMillis() - ts > 8 * 60 * 60 * 1000) {
                            iterator.remove();
                        }
                    }
                }
                // The pruned object is written back whenever it was non-empty, even if nothing was
                // removed.
                SharePreferencesHelper.putString(activity, BLACK_LIST_PATH, BLACKLIST, object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBlackList(Activity activity, boolean blacklist) {
        // Acts only for students and spectators; other roles leave isBlackList and the stored
        // entries unchanged.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            isBlackList = blacklist;
            if (blacklist) {
                // Saving adds or replaces this room's entry and keeps entries stored for other
                // rooms.
                JSONObject object = new JSONObject();
                try {
                    object = new JSONObject(SharePreferencesHelper.getString(activity, BLACK_LIST_PATH, BLACKLIST, "{}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject subObject = new JSONObject();
                try {
                    subObject.put("peerid", TKUserUtil.mySelf().getPeerId());
                    subObject.put("role", TKUserUtil.mySelf().getRole());
                    subObject.put("ts", System.currentTimeMillis());
                    object.put(RoomInfo.getInstance().getSerial(), subObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharePreferencesHelper.putString(activity, BLACK_LIST_PATH, BLACKLIST, object.toString());
            } else {
                try {
                    // Removes only this room's key and writes back the rest; an empty stored
                    // object is left as it is.
                    String json = SharePreferencesHelper.getString(activity, BLACK_LIST_PATH, BLACKLIST, "{}");
                    JSONObject object = new JSONObject(json);
                    if (object.length() > 0) {
                        if (object.has(RoomInfo.getInstance().getSerial())) {
                            object.remove(RoomInfo.getInstance().getSerial());
                        }
                        SharePreferencesHelper.putString(activity, BLACK_LIST_PATH, BLACKLIST, object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Mirrors the flag in this user's local properties under the inBlacklist key.
            TKUserUtil.mySelf().getProperties().put("inBlacklist", blacklist);
        }
    }

    public void clearBlackListSp(Activity activity) {
        // Clears stored preferences through SharePreferencesHelper only when an entry keyed by
        // this user's peer id is found.
        if (SharePreferencesHelper.contains(activity, TKUserUtil.mySelf().getPeerId())) {
            SharePreferencesHelper.clear(activity);
        }
    }
}
