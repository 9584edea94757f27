/*
 * Holds the local user's chat target and sends text or image messages through TKRoomManager.
 * isPrivateChat and chatUser together decide the receiver. A message goes to the all-users id
 * unless private mode is on and chatUser names a specific peer. In that case it goes to that peer,
 * and a local copy is passed to the registered listener so the sender's own private view shows it.
 * Both send methods build the same extra map of type, time and optional trophy title.
 */
package com.zalnotra.utils;

import android.text.TextUtils;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.ChatUserBean;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ChatUtils {

    private static volatile ChatUtils INSTANCE;
    private boolean isPrivateChat = false;//false为公聊,true为私聊
    private RoomUser chatUser;//私聊的对象
    private OnSendMessageSuccessListener listener;

    private ChatUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily; after
     * resetInstance, the next call builds a new one with default state.
     */
    public static ChatUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (ChatUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChatUtils();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Having no chat user counts as sending to everyone, and so does a user whose peer id equals
     * the all-users id.
     */
    public boolean isToAll() {
        if (chatUser == null) {
            return true;
        } else {
            return TextUtils.equals(RoomPubMsgToIdUtil.getInstance().getToAll(), chatUser.getPeerId());
        }
    }

    public boolean isIsPrivateChat() {
        return isPrivateChat;
    }

    public void setIsPrivateChat(boolean isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
    }

    public void setChatUser(RoomUser roomUser) {
        chatUser = roomUser;
    }

    public RoomUser getChatUser() {
        // Lazily fills chatUser with a placeholder whose peer id is the all-users id, so callers
        // get a non-null user and isToAll stays true.
        if (chatUser == null) {
            RoomUser roomUser = new RoomUser();
            roomUser.setPeerId(RoomPubMsgToIdUtil.getInstance().getToAll());
            ChatUtils.getInstance().setChatUser(roomUser);
        }
        return chatUser;
    }

    public void sendTextMessage(String msage) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        // Epoch milliseconds at the moment the message is built.
        map.put("time", calendar.getTime().getTime());
        //自己的勋章信息
        if (TKUserUtil.mySelf().getProperties().get("trophyTitleId") != null) {
            String trophyTitleId = TKUserUtil.mySelf().getProperties().get("trophyTitleId").toString();
            if (!TextUtils.isEmpty(trophyTitleId)) {
                map.put("trophyTitleId", trophyTitleId);
            }
        }
        if (isPrivateChat) {
            if (isToAll()) {
                TKRoomManager.getInstance().sendMessage(msage, RoomPubMsgToIdUtil.getInstance().getToAll(), map);//发送公聊
            } else {
                //发送私聊
                map.put("fromNickname", chatUser.getNickName());//自定义的私聊的用户昵称
                TKRoomManager.getInstance().sendMessage(msage, chatUser.getPeerId(), map);
                //向自己的私聊界面发送一条信息
                if (listener != null) {
                    ChatData chatData = new ChatData();
                    chatData.setUser(new ChatUserBean(TKUserUtil.mySelf().getNickName(), TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getRole()));
                    chatData.setStystemMsg(false);
                    chatData.setMessage(msage);
                    chatData.setToId(chatUser.getPeerId());
                    chatData.setFromNickname(chatUser.getNickName());
                    chatData.setMsgtype("txt");
                    chatData.setMsgTime(System.currentTimeMillis());
                    listener.onPrivateChat(chatData);
                }
            }
        } else {
            TKRoomManager.getInstance().sendMessage(msage, RoomPubMsgToIdUtil.getInstance().getToAll(), map);//发送公聊
        }
    }

    public void sendImageMessage(String msage, String cospath) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> map = new HashMap<>();
        map.put("type", 0);
        map.put("time", calendar.getTime().getTime());
        map.put("msgtype", "onlyimg");
        map.put("cospath", cospath);
        //自己的勋章信息
        if (TKUserUtil.mySelf().getProperties().get("trophyTitleId") != null) {
            String trophyTitleId = TKUserUtil.mySelf().getProperties().get("trophyTitleId").toString();
            if (!TextUtils.isEmpty(trophyTitleId)) {
                map.put("trophyTitleId", trophyTitleId);
            }
        }
        if (isPrivateChat) {
            if (isToAll()) {
                TKRoomManager.getInstance().sendMessage(msage, RoomPubMsgToIdUtil.getInstance().getToAll(), map);//发送公聊
            } else {
                //发送私聊信息
                map.put("fromNickname", chatUser.getNickName());//自定义的私聊的用户昵称
                TKRoomManager.getInstance().sendMessage(msage, chatUser.getPeerId(), map);
                //向自己发送私聊信息
                if (listener != null) {
                    ChatData chatData = new ChatData();
                    chatData.setUser(new ChatUserBean(TKUserUtil.mySelf().getNickName(), TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getRole()));
                    chatData.setStystemMsg(false);
                    chatData.setMessage(msage);
                    chatData.setToId(chatUser.getPeerId());
                    chatData.setFromNickname(chatUser.getNickName());
                    chatData.setMsgtype("onlyimg");
                    chatData.setMsgTime(System.currentTimeMillis());
                    // A preview name is derived only for names with exactly one dot: "abc.jpg"
                    // becomes cospath + "abc-1.jpg", while "a.b.jpg" splits into three parts and
                    // leaves the image unset.
                    String[] imgName = msage.split("\\.");
                    if (imgName.length == 2) {
                        String img = imgName[0] + "-1" + "." + imgName[1];
                        chatData.setImage(cospath + img);
                    }
                    listener.onPrivateChat(chatData);
                }
            }
        } else {
            TKRoomManager.getInstance().sendMessage(msage, RoomPubMsgToIdUtil.getInstance().getToAll(), map);//发送公聊
        }
    }

    public void setListener(OnSendMessageSuccessListener listener) {
        this.listener = listener;
    }

    public void resetInstance() {
        // Only clears the static reference; objects that already hold this instance keep its
        // state, including the listener.
        INSTANCE = null;
    }

    /**
     * 发送信息之后的回调
     */
    public interface OnSendMessageSuccessListener {
        /**
         * 给对方私聊信息之后的回调
         *
         * @param chatData
         */
        default void onPrivateChat(ChatData chatData) {
        }

    }

}
