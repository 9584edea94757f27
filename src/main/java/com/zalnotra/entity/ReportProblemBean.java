/*
 * Holds one node in a tree of problem choices: an id, a third id, a title, a checked flag, and
 * child nodes of the same type. The child list stays null unless it is set.
 */
package com.zalnotra.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ReportProblemBean {

    /**
     * Gson reads and writes this field under the JSON key questionid; the other fields use their
     * own names as keys.
     */
    @SerializedName("questionid")
    private String questionId;
    private String thirdid;
    private String title;
    private boolean isCheck;
    private List<ReportProblemBean> child;

    public ReportProblemBean() {
        isCheck = false;
    }

    /**
     * Takes its arguments in the order id, title, flag, third id, which differs from the field
     * order, and leaves child null.
     */
    public ReportProblemBean(String questionId, String title, boolean isCheck, String thirdid) {
        this.questionId = questionId;
        this.title = title;
        this.thirdid = thirdid;
        this.isCheck = isCheck;
    }

    public String getThirdid() {
        return thirdid;
    }

    public void setThirdid(String thirdid) {
        this.thirdid = thirdid;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public List<ReportProblemBean> getChild() {
        return child;
    }

    public void setChild(List<ReportProblemBean> child) {
        this.child = child;
    }
}
