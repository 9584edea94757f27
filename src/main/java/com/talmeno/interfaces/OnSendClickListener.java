package com.talmeno.interfaces;

/**
 * Text typed in an input popup: sent, or changed.
 */
public interface OnSendClickListener {
    void ShowText(String text);

    void textChange(String text);
}
