/*
 * Holds one student's nickname and peer id with two independent flags, tag and checked. All four
 * stay null or false until a setter runs, and no constructor or check ties them together.
 */
package com.zalnotra.entity;

public class ManualGroupingStudentBean {

    private String nickName;
    private String peerId;
    private boolean tag;
    private boolean checked;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
