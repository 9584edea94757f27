/*
 * A lazily created single instance built with double-checked locking; volatile makes a fully built
 * instance visible to other threads.
 */
package com.zalnotra.tools.forms;

import android.content.Context;

import com.zalnotra.ui.live.TKLiveWjDialog;

public class FormDataUtil {
    private static volatile FormDataUtil mInstance;
    public static TKLiveWjDialog tkLiveWjDialog;
    public Context context;

    public static FormDataUtil getInstance(Context context){
        if(mInstance == null){
            synchronized (FormDataUtil.class){
                if (mInstance == null){
                    mInstance = new FormDataUtil();
                }
            }
        }

        // The dialog is created on the first call only, so contexts passed in later calls are
        // ignored; this check is not synchronized.
        if(tkLiveWjDialog == null){
            tkLiveWjDialog  = new TKLiveWjDialog(context);
        }
        return mInstance;
    }
}
