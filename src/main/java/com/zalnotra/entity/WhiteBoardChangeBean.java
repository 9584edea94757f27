/*
 * Mutable holder for one whiteboard choice: an int image value, a display name, a type string and
 * a selected flag. The constructor sets all four together, and setters can change each one
 * afterward. Nothing here keeps more than one instance from being selected at the same time.
 */
package com.zalnotra.entity;

public class WhiteBoardChangeBean {
    private int whiteBoardImg;
    private String whiteBoardName;
    private String whiteBoardType;
    private boolean whiteBoardSelect;

    /**
     * Every field must be supplied, because there is no no-argument constructor.
     */
    public WhiteBoardChangeBean(int whiteBoardImg, String whiteBoardName, String whiteBoardType, boolean whiteBoardSelect) {
        this.whiteBoardImg = whiteBoardImg;
        this.whiteBoardName = whiteBoardName;
        this.whiteBoardType = whiteBoardType;
        this.whiteBoardSelect = whiteBoardSelect;
    }

    public int getWhiteBoardImg() {
        return whiteBoardImg;
    }

    public void setWhiteBoardImg(int whiteBoardImg) {
        this.whiteBoardImg = whiteBoardImg;
    }

    public String getWhiteBoardName() {
        return whiteBoardName;
    }

    public void setWhiteBoardName(String whiteBoardName) {
        this.whiteBoardName = whiteBoardName;
    }

    public String getWhiteBoardType() {
        return whiteBoardType;
    }

    public void setWhiteBoardType(String whiteBoardType) {
        this.whiteBoardType = whiteBoardType;
    }

    public boolean isWhiteBoardSelect() {
        return whiteBoardSelect;
    }

    public void setWhiteBoardSelect(boolean whiteBoardSelect) {
        this.whiteBoardSelect = whiteBoardSelect;
    }
}
