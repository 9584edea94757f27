package com.zalnotra.entity;

/**
 * 自定义画笔颜色：颜色值与是否选中
 */
public class CustomColorBean {
    private int color;
    private boolean check;

    public CustomColorBean(int color, boolean check) {
        this.color = color;
        this.check = check;
    }

    public int getColor() {
        return color;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
