/*
 * Plain data holder for one minimized tool. createBeanWithType fills in the title string and icon
 * resources that match the type, then copies the type, content text and close flag unchanged.
 */
package com.zalnotra.toolcase.minimize;

import com.zalnotra.R;

public class MinimizeToolsBean {
    public int toolsTitle, imageSrc;
    public boolean isEnableClose;
    public ToolsMinimizeType type;
    public String toolsContent;

    public static MinimizeToolsBean createBeanWithType(ToolsMinimizeType type, String toolsContent, boolean isEnableClose) {
        MinimizeToolsBean bean = new MinimizeToolsBean();
        switch (type) {
            // Red packets get no title or icon here, so both fields stay 0.
            case red_packets:

                break;
            // Both grouping types share one title and icon, so they look the same once minimized.
            case group_random:
            case group_manual:
                bean.toolsTitle = R.string.grouping;
                bean.imageSrc = R.drawable.tk_img_group_mini;
                break;
            case answer:
                bean.toolsTitle = R.string.answer_panel;
                bean.imageSrc = R.drawable.allow_desktop_sharing_not_click;
                break;
            case wei_qi:
                bean.toolsTitle = R.string.weiqi;
                bean.imageSrc = R.drawable.tk_img_weiqi_mini;
                break;
            case synchronous_edit:
                bean.toolsTitle = R.string.tk_synchronous_collaborative;
                bean.imageSrc = R.drawable.tk_img_sync_edit_mini;
                break;
            case small_white_board:
                bean.toolsTitle = R.string.small_whiteboard;
                bean.imageSrc = R.drawable.tk_img_small_board_mini;
                break;
        }
        bean.type = type;
        bean.isEnableClose = isEnableClose;
        bean.toolsContent = toolsContent;
        return bean;
    }

}
