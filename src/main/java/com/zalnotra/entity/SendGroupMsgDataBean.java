package com.zalnotra.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * DivideIntoGroup 消息的数据：每个学生一项（userId、nickName、所在组 group），
 * state 为 "opened"（讨论中）或 "closed"，groupMode "0" 手动分组、"1" 随机分组
 */
public class SendGroupMsgDataBean {
    private List<GroupsBean> groups;
    private String state;
    private String groupMode;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(String groupMode) {
        this.groupMode = groupMode;
    }

    public static class GroupsBean {
        private String userId;
        private String nickName;
        private ArrayList<String> group;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public ArrayList<String> getGroup() {
            return group;
        }

        public void setGroup(ArrayList<String> group) {
            this.group = group;
        }
    }
}
