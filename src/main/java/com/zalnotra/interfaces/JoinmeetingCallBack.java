/*
 * Single-method callback that returns one integer result code to its registrant.
 */
package com.zalnotra.interfaces;

public interface JoinmeetingCallBack {
    void callBack(int result);
}
