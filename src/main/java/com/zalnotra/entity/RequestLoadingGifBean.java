/*
 * Holds a loading image string and its name string. Both stay null until their setters run, since
 * there is no constructor or check.
 */
package com.zalnotra.entity;

public class RequestLoadingGifBean {

    private String roomloadingimg;
    private String roomloadingimg_name;

    public String getRoomloadingimg() {
        return roomloadingimg;
    }

    public void setRoomloadingimg(String roomloadingimg) {
        this.roomloadingimg = roomloadingimg;
    }

    public String getRoomloadingimg_name() {
        return roomloadingimg_name;
    }

    public void setRoomloadingimg_name(String roomloadingimg_name) {
        this.roomloadingimg_name = roomloadingimg_name;
    }
}
