/*
 * Shows or hides a square badge with the raised-hand count, and only a teacher sees it. Its size
 * comes from width1, which initControlSize must set first; until then width1 is 0 and the badge
 * gets zero size.
 */
package com.zalnotra.utils;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TeacherRaseHandUtil {

    public static int width1;

    /***
     * 获取举手人数
     * @param isConnect 是否显示举手人数
     */
    public static void initControlShow(boolean isConnect, ConstraintLayout rl_container, TextView tv_connect_users_number) {
        //老师显示举手人数，否则隐藏
        if (TKUserUtil.mySelf_isTeacher()) {//老师显示举手人数
            if (isConnect) {//更新用户个数
                // The layout params are cast to RelativeLayout.LayoutParams, so rl_container's
                // parent must be a RelativeLayout or this cast fails.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_container.getLayoutParams();
                // Both sides are 7.5% of width1. For example, a width1 of 1920 gives 144 by 144.
                lp.width = (int) (width1 * 0.075);//宽高各占全屏7.5%
                lp.height = (int) (width1 * 0.075);
                rl_container.setLayoutParams(lp);
                rl_container.setVisibility(View.VISIBLE);
                // The count is the current size of MemberRaiseHandutil's user list, turned into
                // text.
                String number = MemberRaiseHandutil.getInstance().getRoomUsers().size() + "";
                tv_connect_users_number.setText(number);
            } else {
                rl_container.setVisibility(View.GONE);
            }
        } else {
            rl_container.setVisibility(View.GONE);
        }
    }

    public static void initControlSize(int width) {
        width1 = width;
    }
}
