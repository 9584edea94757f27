package com.talmeno.bean;

import java.util.List;

/**
 * Reply of ClientAPI/getAreaList, read with Gson: the service areas a user can switch to.
 */
public class LocationMessageBean {
    private int result;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String abbreviation;
        private boolean checked;

        public String getName() {
            return name;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
