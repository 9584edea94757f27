/*
 * Single-method callback that hands one integer result back to whoever registered it.
 */
package com.zalnotra.interfaces;

public interface CheckForUpdateCallBack {
    void callBack(int result);
}
