package com.zalnotra.ui.live.model;

import java.util.List;

/**
 * A question of the live Q&A (/ClientAPI/qaList, signaling "questionAnswer"), with its answers; type 2
 * is a picture. Two are the same question when their ids are.
 */
public class TKQADataModel {
    private String id;
    private String content;
    private String createTime;
    private String userName;
    private int userRoleId;
    private int type;
    private List<TKLiveAnswerModel> replyList;

    public static TKQADataModel clone(TKMyQuestionModel.MyQuestionData data) {
        TKQADataModel model = new TKQADataModel();
        model.id = data.getId();
        model.content = data.getContent();
        model.createTime = data.getCreateTime();
        model.userName = data.getUserName();
        model.userRoleId = data.getUserRoleId();
        model.type = data.getType();
        return model;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRoleId() {
        return userRoleId;
    }

    public int getType() {
        return type;
    }

    public List<TKLiveAnswerModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<TKLiveAnswerModel> replyList) {
        this.replyList = replyList;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TKQADataModel && id != null && id.equals(((TKQADataModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
