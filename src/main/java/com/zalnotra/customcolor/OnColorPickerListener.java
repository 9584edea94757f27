package com.zalnotra.customcolor;

/**
 * 颜色选择弹窗监听接口
 *
 */
public interface OnColorPickerListener {
    //选定颜色后回调
    void onColorChange(CustomPickerPopupWindow customPickerPopupWindow, int color);
}
