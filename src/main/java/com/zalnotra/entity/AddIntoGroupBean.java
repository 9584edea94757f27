package com.zalnotra.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * AddIntoGroup 消息的数据：分组中途加入的学生（userId、nickName、groups）
 */
public class AddIntoGroupBean {
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String userId;
        private String nickName;
        private List<String> groups;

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

        public List<String> getGroups() {
            return groups;
        }

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }
    }
}
