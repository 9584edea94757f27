package com.zalnotra.ui.view.identity;

/**
 * 滚轮停在某一项时的回调
 */
public interface OnWheelChangeListener<T> {
    void onWheelSelected(T item, int position);
}
