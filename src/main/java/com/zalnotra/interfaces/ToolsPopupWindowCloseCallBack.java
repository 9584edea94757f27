/*
 * Paired callbacks reporting that the popup at a given location was dismissed or shown.
 */
package com.zalnotra.interfaces;

public interface ToolsPopupWindowCloseCallBack {
    void popupWindowDismissCallBack(int location);
    void popupWindowShowCallBack(int location);
}
