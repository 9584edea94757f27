/*
 * Holds an integer result code and a list of file records. Each FileInfo gives an id, a name, a
 * download path, an swf path and a warm video path. Calling toString on the bean walks the list
 * and prints each record through FileInfo's own toString.
 */
package com.zalnotra.entity;

import java.util.List;

public class FileBean {

    private int result;
    private List<FileInfo> roomfile;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * A null roomfile prints as roomfile=null, and an empty list prints as roomfile=[].
     */
    @Override
    public String toString() {
        return "FileBean{" +
                "result=" + result +
                ", roomfile=" + roomfile +
                '}';
    }

    public List<FileInfo> getRoomfile() {
        return roomfile;
    }

    public void setRoomfile(List<FileInfo> roomfile) {
        this.roomfile = roomfile;
    }

    /**
     * Not static, so code outside this class must create each instance through an enclosing
     * FileBean, as in bean.new FileInfo().
     */
    public class FileInfo {

        private String fileid;
        private String filename;
        private String downloadpath;
        private String swfpath;
        private String warmvideo;

        /**
         * Prints downloadpath first and fileid and filename last, which differs from the order in
         * which the fields are declared.
         */
        @Override
        public String toString() {
            return "FileInfo{" +
                    "downloadpath='" + downloadpath + '\'' +
                    ", swfpath='" + swfpath + '\'' +
                    ", warmvideo='" + warmvideo + '\'' +
                    ", fileid='" + fileid + '\'' +
                    ", filename='" + filename + '\'' +
                    '}';
        }

        public String getDownloadpath() {
            return downloadpath;
        }

        public void setDownloadpath(String downloadpath) {
            this.downloadpath = downloadpath;
        }

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getSwfpath() {
            return swfpath;
        }

        public void setSwfpath(String swfpath) {
            this.swfpath = swfpath;
        }

        public String getWarmvideo() {
            return warmvideo;
        }

        public void setWarmvideo(String warmvideo) {
            this.warmvideo = warmvideo;
        }
    }
}
