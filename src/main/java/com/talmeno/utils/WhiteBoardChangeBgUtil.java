/*
 * Keeps each page's whiteboard background in shared static state and maps it between type strings
 * ("white", "black" and so on), position indexes 0 to 5 and view background resources. Incoming
 * JSON reaches wbChangeBean through changeBg or changeData, and changeBg also stores its target
 * view in viewBgs, which studentLocalChangeWB and onChangeColor later repaint. showPageNum and
 * studentLocalChangeWB set mCurrpage, which changeBg and pubMsgChangeBg read to pick or edit the
 * current page's entry. pubMsgChangeBg builds or amends the page list and publishes it through
 * sendChangeWbBg, and each path that applies a background writes the chosen index to
 * WhiteBoardConfig.
 */
package com.talmeno.utils;

import android.text.TextUtils;
import android.view.View;

import com.talmeno.R;
import com.talmeno.bean.WBChangeBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

public class WhiteBoardChangeBgUtil {

    /**
     * The last parsed page list, kept between calls so that changeBg with an empty type,
     * studentLocalChangeWB and pubMsgChangeBg can reuse it; clearData sets it to null.
     */
    public static WBChangeBean wbChangeBean;
    /**
     * Index of the applied background, 0 for white up to 5 for matts, in the order of the if
     * chains below; it is -1 until set and after clearData, and with -1 onChangeColor(true) leaves
     * the background as it is.
     */
    public static int whiteBoardPosition = -1;
    /**
     * The view passed to the latest changeBg call; studentLocalChangeWB and onChangeColor do
     * nothing while it is null.
     */
    public static View viewBgs;

    /**
     * Current page number, -1 when unknown; changeBg reads it as a 1-based position in the sorted
     * page list.
     */
    public static int mCurrpage = -1;

    public static void changeBg(View viewBg, String type) {
        viewBgs = viewBg;
        // The change listener is notified before the new background is applied, whereas
        // studentLocalChangeWB notifies it afterwards.
        if(SharePadMgr.getInstance().getmDataChangeList() != null){
            SharePadMgr.getInstance().getmDataChangeList().onChange();
        }
        // An empty type keeps the previous wbChangeBean, so the call just re-applies that list to
        // viewBg for mCurrpage.
        if (!TextUtils.isEmpty(type)) {
            wbChangeBean = getMsgData(type);
            if(wbChangeBean.getPage() != null){
                // Removing duplicates right after parsing lets the positional lookup below match
                // page numbers, as long as the pages run from 1 to n with no gaps.
                wbChangeBean.setPage(removeDuplicate(wbChangeBean.getPage()));
            }
        }

        String bgtype = "white";
        if (null != wbChangeBean) {
            if (null != wbChangeBean.getPage() && wbChangeBean.getPage().size() > 0) {
                // An mCurrpage of -1, or a page past the list, uses the last entry; 0 uses the
                // first entry; page n uses index n-1. For example, with three entries, mCurrpage 5
                // takes entry 3 and mCurrpage 2 takes entry 2. Values below -1 keep "white".
                if (-1 == mCurrpage || mCurrpage > wbChangeBean.getPage().size()) {
                    bgtype = wbChangeBean.getPage().get(wbChangeBean.getPage().size() - 1).getType();
                } else {
                    if (0 == mCurrpage) {
                        bgtype = wbChangeBean.getPage().get(0).getType();
                    } else if (mCurrpage > 0) {
                        bgtype = wbChangeBean.getPage().get(mCurrpage - 1).getType();
                    }
                }
            }
        }

        // A type outside these six leaves the view's background and whiteBoardPosition unchanged,
        // but the old position is still written to WhiteBoardConfig.
        if ("white".equals(bgtype)) {
            viewBg.setBackgroundResource(R.color.white);
            whiteBoardPosition = 0;
        } else if ("black".equals(bgtype)) {
            viewBg.setBackgroundResource(R.color.black);
            whiteBoardPosition = 1;
        } else if ("green".equals(bgtype)) {
            viewBg.setBackgroundResource(R.color.color_185443);
            whiteBoardPosition = 2;
        } else if ("coordinate".equals(bgtype)) {
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_tian);
            whiteBoardPosition = 3;
        } else if ("english".equals(bgtype)) {
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_en);
            whiteBoardPosition = 4;
        } else if ("matts".equals(bgtype)) {
            viewBg.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
            whiteBoardPosition = 5;
        }
        viewBg.postInvalidate();
        WhiteBoardConfig.getsInstance().setWhiteBoardPosition(whiteBoardPosition);
    }

    /**
     * Gson maps the JSON onto WBChangeBean, and a malformed message throws from here out through
     * changeBg or changeData.
     */
    private static WBChangeBean getMsgData(String msg) {
        Gson gson = new Gson();
        return gson.fromJson(msg, WBChangeBean.class);
    }

    /**
     * Only records the page; nothing is repainted until changeBg or studentLocalChangeWB runs.
     */
    public static void showPageNum(int pageNum) {
        mCurrpage = pageNum;
    }

    /**
     * mCurrpage and viewBgs keep their values.
     */
    public static void clearData() {
        wbChangeBean = null;
        whiteBoardPosition = -1;
    }

    /**
     * Returns a new list with one entry per page number, in ascending page order; null or empty
     * input gives an empty list. For example, [1 white, 2 black, 1 green] is walked as 1 green
     * (kept), 2 black (kept), 1 white (dropped), then sorted to [1 green, 2 black].
     */
    public static List<WBChangeBean.PageBean> removeDuplicate(List<WBChangeBean.PageBean> list) {
        List<WBChangeBean.PageBean> resultList = new ArrayList();
        HashMap<String, String> map = new HashMap<>();
        if (list != null && list.size() > 0) {
            // walk from the end so the latest entry for each page wins
            for (int i = 0; i < list.size(); i++) {
                WBChangeBean.PageBean strings = list.get(list.size() - i - 1);
                String key = strings.getCurrpage() + "";
                if (null != key && !key.equals("")) {
                    String value = map.get(key);
                    if (null == value) {
                        map.put(key, key);
                        resultList.add(strings);
                    }
                }
            }
            map.clear();
            // Sorting restores page order after the reversed walk, which changeBg and
            // studentLocalChangeWB rely on when they index by page number minus one.
            Collections.sort(resultList, new Comparator<WBChangeBean.PageBean>() {
                @Override
                public int compare(WBChangeBean.PageBean o1, WBChangeBean.PageBean o2) {
                    return o1.getCurrpage() - o2.getCurrpage();
                }
            });
        }
        return resultList;
    }

    /**
     * Serialises the whole page list, not just the changed page, and publishes it under the name
     * and id "ChangeWbBg" to the id from getToAll(), tied to "ClassBegin". Any exception from
     * publishing is printed and swallowed.
     */
    public static void sendChangeWbBg(WBChangeBean wbChangeBean) {

        Gson gson = new Gson();
        String msg = gson.toJson(wbChangeBean);
        try {
            TKRoomManager.getInstance().pubMsg("ChangeWbBg", "ChangeWbBg",RoomPubMsgToIdUtil.getInstance().getToAll(), msg, true, "ClassBegin", "ClassBegin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void studentLocalChangeWB(int currpage) {
        // Repaints viewBgs for a page switch only when the current document's isNotExists() is
        // true, viewBgs has been set by changeBg, and a non-empty page list is held. Otherwise
        // even mCurrpage is left unchanged.
        if(WhiteBoardManager.getInstance().getCurrentFileDoc().isNotExists()){
            if (null != viewBgs) {
                if (null != wbChangeBean && (wbChangeBean.getPage() != null && wbChangeBean.getPage().size() > 0)) {
                    showPageNum(currpage);
                    String bgtype = "white";
                    // Unlike changeBg, a page outside 1..size falls back to white rather than to
                    // the last entry; for example, two entries and page 3 give white.
                    if (null != wbChangeBean && wbChangeBean.getPage() != null && !wbChangeBean.getPage().isEmpty() && currpage > 0 && currpage <= wbChangeBean.getPage().size()) {
                        bgtype = wbChangeBean.getPage().get(currpage - 1).getType();
                    }

                    if ("white".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.color.white);
                        whiteBoardPosition = 0;
                    } else if ("black".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.color.black);
                        whiteBoardPosition = 1;
                    } else if ("green".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.color.color_185443);
                        whiteBoardPosition = 2;
                    } else if ("coordinate".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.drawable.whiteboard_type_tian);
                        whiteBoardPosition = 3;
                    } else if ("english".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.drawable.whiteboard_type_en);
                        whiteBoardPosition = 4;
                    } else if ("matts".equals(bgtype)) {
                        viewBgs.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
                        whiteBoardPosition = 5;
                    }

                    // The listener is notified only after the new background and position are in
                    // place.
                    WhiteBoardConfig.getsInstance().setWhiteBoardPosition(whiteBoardPosition);
                    if (SharePadMgr.getInstance().getmDataChangeList() != null) {
                        SharePadMgr.getInstance().getmDataChangeList().onChange();
                    }
                }
            }
        }
    }

    /**
     * Passing true re-applies the stored whiteBoardPosition to viewBgs, and passing false removes
     * the background. With a position of -1 or outside 0 to 5, true changes nothing.
     */
    public static void onChangeColor(boolean isShow) {
        if (viewBgs != null) {
            if (isShow) {
                if (whiteBoardPosition == 0) {
                    viewBgs.setBackgroundResource(R.color.white);
                } else if (whiteBoardPosition == 1) {
                    viewBgs.setBackgroundResource(R.color.black);
                } else if (whiteBoardPosition == 2) {
                    viewBgs.setBackgroundResource(R.color.color_185443);
                } else if (whiteBoardPosition == 3) {
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_tian);
                } else if (whiteBoardPosition == 4) {
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_en);
                } else if (whiteBoardPosition == 5) {
                    viewBgs.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
                }
            } else {
                viewBgs.setBackground(null);
            }
        }

    }

    /**
     * Applies a position straight to the given view, bypassing the page list and viewBgs. The
     * position is stored and sent to WhiteBoardConfig even when it is outside 0 to 5 and no
     * resource was set.
     */
    public static void beforeClassChangeBg(int position, View rl_root_core) {
        if(SharePadMgr.getInstance().getmDataChangeList() != null){
            SharePadMgr.getInstance().getmDataChangeList().onChange();
        }
        if (position == 0) {
            rl_root_core.setBackgroundResource(R.color.white);
        } else if (1 == position) {
            rl_root_core.setBackgroundResource(R.color.black);
        } else if (2 == position) {
            rl_root_core.setBackgroundResource(R.color.color_185443);
        } else if (3 == position) {
            rl_root_core.setBackgroundResource(R.drawable.whiteboard_type_tian);
        } else if (4 == position) {
            rl_root_core.setBackgroundResource(R.drawable.whiteboard_type_en);
        } else if (5 == position) {
            rl_root_core.setBackgroundResource(R.drawable.whiteboard_type_coordinate);
        }
        whiteBoardPosition = position;
        WhiteBoardConfig.getsInstance().setWhiteBoardPosition(whiteBoardPosition);
    }

    /**
     * Turns a position into its type string, with unknown positions becoming "white", writes it
     * for mCurrpage into the page list and publishes the list.
     */
    public static void pubMsgChangeBg(int position) {
        String bgtype = "white";
        if (0 == position) {
            bgtype = "white";
        } else if (1 == position) {
            bgtype = "black";
        } else if (2 == position) {
            bgtype = "green";
        } else if (3 == position) {
            bgtype = "coordinate";
        } else if (4 == position) {
            bgtype = "english";
        } else if (5 == position) {
            bgtype = "matts";
        }

        if (null != wbChangeBean && wbChangeBean.getPage() != null && !wbChangeBean.getPage().isEmpty()) {
            boolean found = false;
            for (int i = 0; i < wbChangeBean.getPage().size(); i++) {
                // Every entry with the current page number is updated, so duplicates left by
                // changeData, which skips removeDuplicate, are all changed.
                if (wbChangeBean.getPage().get(i).getCurrpage() == mCurrpage) {
                    wbChangeBean.getPage().get(i).setType(bgtype);
                    found = true;
                }
            }
            // When no entry exists for the page, the held list is taken to cover pages 1..size.
            // For example, with pages 1 and 2 held and mCurrpage 5, pages 3 and 4 are added as
            // white, then page 5 with bgtype. With mCurrpage -1 or 0 nothing is added, but the
            // list is still sent.
            if (!found && mCurrpage > 0) {
                // pages between the last recorded one and the current page get a white background
                for (int i = wbChangeBean.getPage().size(); i < mCurrpage - 1; i++) {
                    WBChangeBean.PageBean gapPage = new WBChangeBean.PageBean();
                    gapPage.setType("white");
                    gapPage.setCurrpage(i + 1);
                    wbChangeBean.getPage().add(gapPage);
                }
                WBChangeBean.PageBean newPage = new WBChangeBean.PageBean();
                newPage.setType(bgtype);
                newPage.setCurrpage(mCurrpage);
                wbChangeBean.getPage().add(newPage);
            }
            // The shared wbChangeBean is edited in place before sending, so the local state
            // already holds the change.
            sendChangeWbBg(wbChangeBean);
        } else {
            // With no list held, a fresh bean is built and sent while wbChangeBean stays unset;
            // page 1, or an unknown page (-1), yields a single entry for page 1.
            if (1 == mCurrpage || mCurrpage == -1) {
                WBChangeBean wBChangeBean = new WBChangeBean();
                List<WBChangeBean.PageBean> mlists = new ArrayList<>();
                WBChangeBean.PageBean wBPageBean = new WBChangeBean.PageBean();
                wBPageBean.setType(bgtype);
                wBPageBean.setCurrpage(1);
                mlists.add(wBPageBean);
                wBChangeBean.setPage(mlists);
                sendChangeWbBg(wBChangeBean);
            } else {
                // earlier pages get a white background, the current page the chosen one
                WBChangeBean wBChangeBean = new WBChangeBean();
                List<WBChangeBean.PageBean> mlists = new ArrayList<>();
                // For example, mCurrpage 3 gives [1 white, 2 white, 3 bgtype]. For 0, or values
                // below -1, the loop is skipped and one entry numbered mCurrpage is sent.
                for (int i = 0; i < mCurrpage - 1; i++) {
                    WBChangeBean.PageBean wBPageBean = new WBChangeBean.PageBean();
                    wBPageBean.setType("white");
                    wBPageBean.setCurrpage(i + 1);
                    mlists.add(wBPageBean);
                }

                WBChangeBean.PageBean wBPageBean = new WBChangeBean.PageBean();
                wBPageBean.setType(bgtype);
                wBPageBean.setCurrpage(mCurrpage);
                mlists.add(wBPageBean);

                wBChangeBean.setPage(mlists);
                sendChangeWbBg(wBChangeBean);
            }
        }
    }

    /**
     * Replaces the held list without removeDuplicate and without touching any view; an empty
     * message keeps the previous list.
     */
    public static void changeData(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            wbChangeBean = getMsgData(msg);
        }
    }
}
