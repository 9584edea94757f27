package com.zalnotra.entity;

/**
 * 提交问题反馈的结果：result 0 成功；-1 时 data 带限制码和剩余时间
 */
public class ReportResultBean {
    private int result;
    private String message;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int code;
        private String time;

        public int getCode() {
            return code;
        }

        public String getTime() {
            return time;
        }
    }
}
