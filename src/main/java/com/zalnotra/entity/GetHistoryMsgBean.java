package com.zalnotra.entity;

import java.util.List;

/**
 * 历史聊天记录（getChatList 的返回）
 */
public class GetHistoryMsgBean {
    private int result;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String fromID;
        private String nickname;
        private int role;
        private String toID;
        private long ts;
        private String msg;
        private String msgtype;
        private int type;
        private ExtraBean extra;

        public String getFromID() {
            return fromID;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRole() {
            return role;
        }

        public String getToID() {
            return toID;
        }

        public long getTs() {
            return ts;
        }

        public String getMsg() {
            return msg;
        }

        public String getMsgtype() {
            return msgtype;
        }

        public int getType() {
            return type;
        }

        public ExtraBean getExtra() {
            return extra;
        }

        public static class ExtraBean {
            private String redpacket_id;
            private String redpacket_blessing;
            private String fromNickname;
            private String trophyTitleId;

            public String getRedpacket_id() {
                return redpacket_id;
            }

            public String getRedpacket_blessing() {
                return redpacket_blessing;
            }

            public String getFromNickname() {
                return fromNickname;
            }

            public String getTrophyTitleId() {
                return trophyTitleId;
            }
        }
    }
}
