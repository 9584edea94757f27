/*
 * Holds one cached video's data for display: title, URL, content id, progress, state, sizes,
 * speed, cover, path, and the expand and selection flags. The size setters do not store the bytes
 * they are given; they parse them and store readable text instead, so the getters return strings
 * such as "1.5 MB". The speed setter also rewrites its input, and the full constructor calls these
 * same setters so that its values are formatted in the same way.
 */
package com.zalnotra.weplayer.download;

import java.io.Serializable;
import java.util.Locale;

/**
 * 缓存视频实体类
 */

public class DownLoadVideoEntity implements Serializable {

    private String cover;
    public String title;
    public String playUrl;
    public String contentID;
    public String progress;
    public int state;
    public String videoSize;
    public String downloadedSize;
    public String speed;
    private String downloadPath;
    private boolean isExpand;
    private boolean isSelected;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }


    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        // Long.valueOf throws NumberFormatException for null or non-numeric text, so this must be
        // given a whole number of bytes.
        this.videoSize = byteToMB(Long.valueOf(videoSize));
    }

    public String getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(String downloadedSize) {
        // The same byte-to-text conversion as setVideoSize, with the same need for numeric input.
        this.downloadedSize = byteToMB(Long.valueOf(downloadedSize));
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /**
     * Limits are binary: 2 << 29 is 1,073,741,824 (1024³) and 2 << 19 is 1,048,576 (1024²). For
     * example, 1,610,612,736 bytes gives "1.5 GB".
     */
    private String byteToMB(long mbSize) {
        if (mbSize == 0) {
            // A size of zero becomes placeholder text, not "0 B".
            return "获取中";
        } else {
            if (mbSize >= (2 << 29)) {
                //不小于1GB
                return String.format(Locale.CHINA, "%.1f GB", (float) mbSize / (2 << 29));
            }
            if (mbSize >= (2 << 19)) {
                //不小于1MB
                float sizeMb = ((float) mbSize) / (2 << 19);
                String result;
                // Above 100 MB no decimal is shown: 157,286,400 bytes is 150 MB and gives "150
                // MB", while 1,572,864 bytes gives "1.5 MB", and exactly 100 MB gives "100.0 MB".
                if (sizeMb > 100.0f) {
                    result = String.format("%.0f MB", sizeMb);
                } else {
                    result = String.format("%.1f MB", sizeMb);
                }
                return result;
            }
            // The test is strictly greater, so 1024 bytes gives "1024 B" and 1536 bytes gives "1.5
            // KB".
            if (mbSize > 1024) {
                float sizeKb = (float) mbSize / 1024;
                if (sizeKb > 100.0f) {
                    return String.format("%.0f KB", sizeKb);
                } else {
                    return String.format("%.1f KB", sizeKb);
                }
            } else {
                return String.format(Locale.CHINA, "%d B", mbSize);
            }
        }
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        // Only the exact text "0.000000" becomes "0 KB/s"; any other value just gets "/s" added,
        // so "12 KB" becomes "12 KB/s".
        if ("0.000000".equals(speed)) {
            this.speed = "0 KB/s";
        } else {
            this.speed = speed + "/s";
        }

    }

    public DownLoadVideoEntity() {

    }

    /**
     * Using the setters means videoSize and downloadedSize must be numeric here too, and pointId
     * is stored as contentID.
     */
    public DownLoadVideoEntity(String title, String url, String pointId, String progress, int state,
                               String videoSize, String speed, String downloadedSize) {
        setTitle(title);
        setPlayUrl(url);
        setContentID(pointId);
        setProgress(progress);
        setState(state);
        setVideoSize(videoSize);
        setSpeed(speed);
        setDownloadedSize(downloadedSize);
    }

}
