/*
 * Single callback that tells the host which position's popup window is now showing.
 */
package com.zalnotra.interfaces;

public interface ShowingPopupWindowInterface {
    void popupWindowShowing(int position);
}
