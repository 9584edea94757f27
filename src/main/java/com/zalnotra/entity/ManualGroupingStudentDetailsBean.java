/*
 * Holds three boolean view flags and a list of StudentAttr entries, each a nickname and peer id
 * pair. toString prints the flags and then the list, which prints each entry through
 * StudentAttr.toString.
 */
package com.zalnotra.entity;

import java.util.List;

public class ManualGroupingStudentDetailsBean {

    private  boolean checkGroup;
    private boolean addButton;
    private boolean showPop;
    /**
     * Null until setList runs. The setter keeps the caller's list object itself, so anything added
     * to that list later also shows in what getList returns.
     */
    private List<StudentAttr> list;

    public boolean isCheckGroup() {
        return checkGroup;
    }

    public void setCheckGroup(boolean checkGroup) {
        this.checkGroup = checkGroup;
    }

    public boolean isShowPop() {
        return showPop;
    }

    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
    }

    public boolean isAddButton() {
        return addButton;
    }

    public void setAddButton(boolean addButton) {
        this.addButton = addButton;
    }

    public List<StudentAttr> getList() {
        return list;
    }

    public void setList(List<StudentAttr> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ManualGroupingStudentDetailsBean{" +
                "checkGroup=" + checkGroup +
                ", addButton=" + addButton +
                ", showPop=" + showPop +
                ", list=" + list +
                '}';
    }

    /**
     * Static nested, so an entry can be built on its own with new
     * ManualGroupingStudentDetailsBean.StudentAttr(), without an outer instance.
     */
    public static class StudentAttr {
        private String nickNameDetails;
        private String peerIdDetails;

        public String getNickNameDetails() {
            return nickNameDetails;
        }

        public void setNickNameDetails(String nickNameDetails) {
            this.nickNameDetails = nickNameDetails;
        }

        public String getPeerIdDetails() {
            return peerIdDetails;
        }

        public void setPeerIdDetails(String peerIdDetails) {
            this.peerIdDetails = peerIdDetails;
        }

        /**
         * Puts both strings in single quotes, so a missing value appears as 'null'.
         */
        @Override
        public String toString() {
            return "StudentAttr{" +
                    "nickNameDetails='" + nickNameDetails + '\'' +
                    ", peerIdDetails='" + peerIdDetails + '\'' +
                    '}';
        }
    }
}
