/*
 * Holds one entry in a list of beauty effects in one of two shapes: a name with integer image
 * resources for the default and selected looks, or an image URL, a zip URL and a downloaded flag.
 * Setters can change any field later.
 */
package com.zalnotra.entity;

public class BeautyAnimBean {

    private String beautyName;
    private String imgUrl;
    private String zipUrl;
    private boolean isDownload;
    private int imgResDefault;
    private int imgResSelect;

    /**
     * Fills only the name and the two resource ints, so imgUrl and zipUrl stay null and isDownload
     * stays false.
     */
    public BeautyAnimBean(String beautyName, int imgResDefault, int imgResSelect) {
        this.beautyName = beautyName;
        this.imgResDefault = imgResDefault;
        this.imgResSelect = imgResSelect;
    }

    /**
     * Fills only the two URLs and the flag, so beautyName stays null and both resource ints stay
     * 0.
     */
    public BeautyAnimBean(String imgUrl, boolean isDownload, String zipUrl) {
        this.imgUrl = imgUrl;
        this.isDownload = isDownload;
        this.zipUrl = zipUrl;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public String getBeautyName() {
        return beautyName;
    }

    public void setBeautyName(String beautyName) {
        this.beautyName = beautyName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getImgResDefault() {
        return imgResDefault;
    }

    public void setImgResDefault(int imgResDefault) {
        this.imgResDefault = imgResDefault;
    }

    public int getImgResSelect() {
        return imgResSelect;
    }

    public void setImgResSelect(int imgResSelect) {
        this.imgResSelect = imgResSelect;
    }
}
