package com.zalnotra.entity;

/**
 * 一条聊天消息（文字、图片、系统提示、红包、表单）
 */
public class ChatData {
    private int type;
    private String msgtype;
    private String image;
    private ChatUserBean user;
    private String message;
    private float preWidth;
    private String toId;
    private String toName;
    private String trophyTitleId;
    private int chatMsgState;
    private LiveFormData liveFormData;
    private String redpacket_id;
    private String redpacket_blessing;
    private int redpacketState;
    private long msgTime;
    private String time;
    private String fromNickname;
    private boolean stystemMsg;
    private boolean isTrans;
    // 翻译结果
    private String trans;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ChatUserBean getUser() {
        return user;
    }

    public void setUser(ChatUserBean user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getPreWidth() {
        return preWidth;
    }

    public void setPreWidth(float preWidth) {
        this.preWidth = preWidth;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getTrophyTitleId() {
        return trophyTitleId;
    }

    public void setTrophyTitleId(String trophyTitleId) {
        this.trophyTitleId = trophyTitleId;
    }

    public int getChatMsgState() {
        return chatMsgState;
    }

    public LiveFormData getLiveFormData() {
        return liveFormData;
    }

    public String getRedpacket_id() {
        return redpacket_id;
    }

    public void setRedpacket_id(String redpacket_id) {
        this.redpacket_id = redpacket_id;
    }

    public String getRedpacket_blessing() {
        return redpacket_blessing;
    }

    public void setRedpacket_blessing(String redpacket_blessing) {
        this.redpacket_blessing = redpacket_blessing;
    }

    public int getRedpacketState() {
        return redpacketState;
    }

    public void setRedpacketState(int redpacketState) {
        this.redpacketState = redpacketState;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public boolean isStystemMsg() {
        return stystemMsg;
    }

    public void setStystemMsg(boolean stystemMsg) {
        this.stystemMsg = stystemMsg;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public void setTrans(boolean isTrans) {
        this.isTrans = isTrans;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    /**
     * 表单消息携带的表单
     */
    public static class LiveFormData {
        private String formId;
        private String formNum;

        public String getFormId() {
            return formId;
        }

        public String getFormNum() {
            return formNum;
        }
    }
}
