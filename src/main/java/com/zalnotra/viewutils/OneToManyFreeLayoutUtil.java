package com.zalnotra.viewutils;

import android.widget.RelativeLayout;

import com.zalnotra.ui.holder.VideoItemToMany;

/**
 * 一对多教室把视频放进白板区的格子（视频墙）：格子大小 width x height，四周留 videoMargin
 */
public class OneToManyFreeLayoutUtil {

    private static volatile OneToManyFreeLayoutUtil mInstance;

    public static OneToManyFreeLayoutUtil getInstance() {
        if (mInstance == null) {
            synchronized (OneToManyFreeLayoutUtil.class) {
                if (mInstance == null) {
                    mInstance = new OneToManyFreeLayoutUtil();
                }
            }
        }
        return mInstance;
    }

    public void doLayout(int width, int height, VideoItemToMany videoItem, int topMargin, int leftMargin, int videoMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.parent.getLayoutParams();
        OnetoManyLayoutUtil.removeRules(params);
        params.width = width - videoMargin * 2;
        params.height = height - videoMargin * 2;
        params.leftMargin = leftMargin + videoMargin;
        params.topMargin = topMargin + videoMargin;
        videoItem.setParentLayoutParams(params);
    }
}
