package com.zalnotra.ui.live.model;

/**
 * An answer to a question (/ClientAPI/qaList replyList, signaling "questionAnswer" of type "answer");
 * type 2 is a picture, whose content is the file path.
 */
public class TKLiveAnswerModel {
    private String questionId;
    private String content;
    private String userName;
    private String createTime;
    private int type;

    public String getQuestionId() {
        return questionId;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }
}
