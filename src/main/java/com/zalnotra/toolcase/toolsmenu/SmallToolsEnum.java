/*
 * Lists the classroom tools offered in the tools menu. Each constant carries a string resource for
 * its title and a drawable selector for its icon. Each constant also has mutable isAdd and isCheck
 * flags. Enum constants are single shared instances, so any setter call changes the value seen
 * everywhere that constant is used, for the life of the process. The adapter reads isCheck to mark
 * a tool as selected and to block clicks on it.
 */
package com.zalnotra.toolcase.toolsmenu;

import com.zalnotra.R;

public enum  SmallToolsEnum {
    answer(R.string.answer_panel,R.drawable.tk_selector_tools_datiqi),
    small_white_board(R.string.small_whiteboard,R.drawable.tk_selector_tools_xiaobaiban),
    turntable(R.string.turntable,R.drawable.tk_selector_tools_zhuanpan),
    timer(R.string.timer,R.drawable.tk_selector_tools_jishiqi),
    responder(R.string.responder,R.drawable.tk_selector_tools_qiangda),
    video_turntable(R.string.turntable_video, R.drawable.tk_selector_tools_zhuanpan_video),
    group(R.string.grouping, R.drawable.tk_selector_tools_grouping),
    screen_share(R.string.tk_screen_share,R.drawable.tk_selector_tools_screen_share),
    red_packets(R.string.red_packets,R.drawable.tk_selector_tools_red_packets),
    wei_qi(R.string.weiqi,R.drawable.tk_selector_tools_weiqi),
    associate(R.string.tk_formdata,R.drawable.tk_selector_tools_formdata),
    voice_answer(R.string.tk_voice_answer,R.drawable.tk_selector_tools_voice_answer);




    private int imgRes;
    private int titleRes;

    private boolean isAdd;
    /**
     * Read by the adapter: true selects the icon, switches the title colour and ignores taps on
     * that row.
     */
    private boolean isCheck;

    /**
     * The arguments come title first and image second, while the fields are declared image first.
     * Each constant above passes its string resource, then its drawable.
     */
    SmallToolsEnum(int titleRes ,int imgRes) {
        this.imgRes = imgRes;
        this.titleRes = titleRes;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public boolean isCheck() {
        return isCheck;
    }

}
