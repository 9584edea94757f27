package com.zalnotra.entity;

/**
 * getOnLineUserPayTime 的回复：data.paytime 为已计费的在线时长（秒）
 */
public class OnlineTimeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long paytime;

        public long getPaytime() {
            return paytime;
        }
    }
}
