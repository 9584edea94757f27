/*
 * Pairs a group label string with a checked flag.
 */
package com.zalnotra.entity;

public class GroupingNumsBean {
    public GroupingNumsBean(String groupNums, boolean isChecked) {
        this.groupNums = groupNums;
        this.isChecked = isChecked;
    }
    /**
     * The fields are public and also have accessors, so a write through either path changes the
     * same state.
     */
    public String groupNums;
    public boolean isChecked;

    public String getGroupNums() {
        return groupNums;
    }

    public void setGroupNums(String groupNums) {
        this.groupNums = groupNums;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

}
