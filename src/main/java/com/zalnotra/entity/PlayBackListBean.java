/*
 * Holds a list of recordings with an integer result code. Each RecordlistBean carries an id, a
 * duration in two text forms, plain and https mp4 paths, a title, and an integer play state, which
 * is its only numeric field.
 */
package com.zalnotra.entity;

import java.util.ArrayList;

public class PlayBackListBean {

    private int result;
    /**
     * Typed as ArrayList rather than List, so setRecordlist accepts only an ArrayList. It stays
     * null until set.
     */
    private ArrayList<RecordlistBean> recordlist;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public ArrayList<RecordlistBean> getRecordlist() {
        return recordlist;
    }

    public void setRecordlist(ArrayList<RecordlistBean> recordlist) {
        this.recordlist = recordlist;
    }

    public static class RecordlistBean {

        private String recordid;
        /**
         * Duration and duration_text are strings set separately, and nothing here derives one from
         * the other, so the two can disagree.
         */
        private String duration;
        private String playpath_mp4;
        private String https_playpath_mp4;
        private String record_title;
        private String duration_text;
        /**
         * An int with no named constants here. It reads 0 until setPlayState runs, and any value
         * is stored without a check.
         */
        private int playState;

        /**
         * Lists all seven fields, quoting the six strings and printing playState as a bare number.
         */
        @Override
        public String toString() {
            return "RecordlistBean{" +
                    "recordid='" + recordid + '\'' +
                    ", duration='" + duration + '\'' +
                    ", playpath_mp4='" + playpath_mp4 + '\'' +
                    ", https_playpath_mp4='" + https_playpath_mp4 + '\'' +
                    ", record_title='" + record_title + '\'' +
                    ", duration_text='" + duration_text + '\'' +
                    ", playState=" + playState +
                    '}';
        }

        public int getPlayState() {
            return playState;
        }

        public void setPlayState(int playState) {
            this.playState = playState;
        }

        public String getRecordid() {
            return recordid;
        }

        public void setRecordid(String recordid) {
            this.recordid = recordid;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getPlaypath_mp4() {
            return playpath_mp4;
        }

        public void setPlaypath_mp4(String playpath_mp4) {
            this.playpath_mp4 = playpath_mp4;
        }

        public String getHttps_playpath_mp4() {
            return https_playpath_mp4;
        }

        public void setHttps_playpath_mp4(String https_playpath_mp4) {
            this.https_playpath_mp4 = https_playpath_mp4;
        }

        public String getRecord_title() {
            return record_title;
        }

        public void setRecord_title(String record_title) {
            this.record_title = record_title;
        }

        public String getDuration_text() {
            return duration_text;
        }

        public void setDuration_text(String duration_text) {
            this.duration_text = duration_text;
        }
    }
}
