package com.talmeno.bean;

import java.util.List;

/**
 * Data of the "ChangeWbBg" room message (read and written with Gson): the background type of each
 * page of the blank whiteboard.
 */
public class WBChangeBean {
    private List<PageBean> page;

    public List<PageBean> getPage() {
        return page;
    }

    public void setPage(List<PageBean> page) {
        this.page = page;
    }

    public static class PageBean {
        private int currpage;
        private String type;

        public int getCurrpage() {
            return currpage;
        }

        public void setCurrpage(int currpage) {
            this.currpage = currpage;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
