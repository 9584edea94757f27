package com.zalnotra.ui.live.model;

/**
 * The reply of /ClientAPI/askQuestion: the question as the room stored it, which is then sent to the
 * room (signaling "questionAnswer" of type "question").
 */
public class TKMyQuestionModel {
    private MyQuestionData data;

    public MyQuestionData getData() {
        return data;
    }

    public static class MyQuestionData {
        private String id;
        private int userRoleId;
        private String userName;
        private String content;
        private int type;
        private String createTime;

        public String getId() {
            return id;
        }

        public int getUserRoleId() {
            return userRoleId;
        }

        public String getUserName() {
            return userName;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
