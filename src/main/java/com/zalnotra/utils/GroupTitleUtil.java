package com.zalnotra.utils;

import android.app.Activity;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.view.ClassRoomTitleBarView;

/**
 * The "group N discussing" label of the classroom's title bar (and of the playback screen's).
 */
public class GroupTitleUtil {

    public static void setTitle(Activity activity, boolean inGroup, int groupNumber) {
        if (inGroup) {
            ClassRoomTitleBarView.tv_group_discussing.setText(activity.getString(R.string.group_discussing, groupNumber));
        }
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(inGroup ? View.VISIBLE : View.GONE);
    }

    public static void setPlayBackTitle(Activity activity, boolean inGroup, int groupNumber) {
        if (TKBaseRootHolder.play_back_ll_group_discussing == null) {
            return;
        }
        if (inGroup) {
            TKBaseRootHolder.play_back_tv_group_discussing.setText(activity.getString(R.string.group_discussing, groupNumber));
        }
        TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(inGroup ? View.VISIBLE : View.GONE);
    }
}
