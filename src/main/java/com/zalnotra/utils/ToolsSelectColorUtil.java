/*
 * Holds the selected drawing color as a static hex string and maps it to its index in an
 * eight-color palette (black 0 through "#E352FF" 7). The string persists across uses until
 * clearData resets it to black.
 */
package com.zalnotra.utils;

import java.util.Arrays;

public class ToolsSelectColorUtil {
    private static String[] mColor = new String[]{"#000000", "#FFFFFF", "#FF0000", "#FF7500", "#FFF600", "#2EA937", "#40C3FF", "#E352FF"};
    private static String mSelectedColor = "#000000";
    /**
     * Returns the palette index of the selected color. If the color is not in the palette, type 1
     * gets -1 so nothing is highlighted, and any other type gets 0.
     */
    public static int showPopColor(int type) {
        if (mSelectedColor.equals("#000000")) {//老师默认黑色,学生不选中
            return 0;
        } else if (mSelectedColor.equals("#FFFFFF")) {
            return 1;
        } else if (mSelectedColor.equals("#FF0000")) {
            return 2;
        } else if (mSelectedColor.equals("#FF7500")) {
            return 3;
        } else if (mSelectedColor.equals("#FFF600")) {
            return 4;
        } else if (mSelectedColor.equals("#2EA937")) {
            return 5;
        } else if (mSelectedColor.equals("#40C3FF")) {
            return 6;
        } else if (mSelectedColor.equals("#E352FF")) {
            return 7;
        }

        if (type == 1){//学生不选中
           return -1;
        }
        return 0;
    }

    /**
     * Uses the same index mapping as showPopColor for any given string. An unknown value gives -1,
     * and a null value throws.
     */
    public static  int getColorType(String value){
        if (value.equals("#000000")) {
            return 0;
        } else if (value.equals("#FFFFFF")) {
            return 1;
        } else if (value.equals("#FF0000")) {
            return 2;
        } else if (value.equals("#FF7500")) {
            return 3;
        } else if (value.equals("#FFF600")) {
            return 4;
        } else if (value.equals("#2EA937")) {
            return 5;
        } else if (value.equals("#40C3FF")) {
            return 6;
        } else if (value.equals("#E352FF")) {
            return 7;
        }
        return -1;
    }

    public static String getShowPopColorStr(int type) {//获取学生状态显示颜色区域的颜色
        // For any type but 1, a color outside the palette is replaced by black and stored. Type 1
        // gets the stored value as it is.
        if(!Arrays.asList(mColor).contains(mSelectedColor)&&type!=1){//学生默认黑色
            mSelectedColor ="#000000";
        }
        return mSelectedColor;
    }

    public static void setShowPopColorStr(String color) {//设置显示颜色区域的颜色
        mSelectedColor = color;
    }

    //切换房间,恢复默认状态
    public static void clearData() {
        mSelectedColor ="#000000";
    }
}
