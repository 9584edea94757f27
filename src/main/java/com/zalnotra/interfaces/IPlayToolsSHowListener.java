/*
 * Single-method callback where isShow true means show the tools and false means hide them.
 */
package com.zalnotra.interfaces;

public interface IPlayToolsSHowListener {
    /**
     * 展播模式下 视屏全屏下工具的显示隐藏
     */
    public void showOrHideTools(boolean isShow);
}
