package com.zalnotra.weplayer.util;

import android.content.Context;

/**
 * 播放器页面创建时保存应用 Context，供播放器取用
 */
public class UtilBase {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
