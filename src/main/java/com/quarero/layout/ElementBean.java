package com.quarero.layout;

/**
 * 布局里一个元素（视频）的位置和大小
 */
public class ElementBean {
    public int x;
    public int y;
    public int width;
    public int height;

    public ElementBean(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
