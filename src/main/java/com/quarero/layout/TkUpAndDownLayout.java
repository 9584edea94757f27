/*
 * Lays out video tiles in a strip 16% of the screen high, placed either at the top of the area or
 * at the bottom above the toolbar. Each entry point filters the list with getParentItems and then
 * runs onChangeColumns, which stores the tile height, the strip width, the column count and the
 * centering offsets in fields. onChangeIndexAfter then reads those fields to place each item. The
 * role-0 item without tk_vicecamera takes a full-height tile at the left, and the others fill
 * columns to its right.
 */
package com.quarero.layout;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

import static com.zalnotra.ui.activity.TKBaseActivity.allMargin;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueWidth;
import static com.zalnotra.ui.activity.TKBaseActivity.toolBarHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.videoMargin;

public class TkUpAndDownLayout {
    private static volatile TkUpAndDownLayout mInstance = null;
    private double wRatio = RoomInfo.getInstance().getWid_ratio();//widget的视频大小比例
    private double hRatio = RoomInfo.getInstance().getHid_ratio();//widget的视频大小比例
    private int stuHeight;
    private int stuWidth;
    private int columns = 1;
    private int stuSize;
    private int parentLeft;
    private int parentTop;

    private TkUpAndDownLayout() {

        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TkUpAndDownLayout getInstance() {

        if (mInstance == null) {
            synchronized (TkUpAndDownLayout.class) {
                if (mInstance == null) {
                    mInstance = new TkUpAndDownLayout();
                }
            }
        }
        return mInstance;
    }

    /**
     * Up puts the strip at topMargin 0; down puts it at mScreenValueHeight − toolBarHeight −
     * stuHeight − 2·allMargin. Sizing must run before placement because placement reads the fields
     * that sizing writes.
     */
    public void onChangeVideoUp(List<VideoItemToMany> list) {
        list = getParentItems(list);
        onChangeColumns(list);
        onChangeIndexAfter(0, list, true);
    }

    public void onChangeVideoDown(List<VideoItemToMany> list) {
        list = getParentItems(list);
        onChangeColumns(list);
        onChangeIndexAfter(0, list, false);
    }

    private boolean onChangeColumns(List<VideoItemToMany> list) {
        stuSize = list.size();
        if (stuSize == 0) return false;

        // 判断队列中第一个元素
        if (list.get(0).role == 0) {
            // stuSize counts the tiles to the right of the left tile. It drops by one only when
            // the item at index 0 is role 0 without tk_vicecamera.
            if (list.get(0).tk_vicecamera == null) {
                stuSize--;
            }
        }

        stuHeight = (int) (mScreenValueHeight * 16.0 / 100);
        // stuWidth is the width left after the outer margins and one full-height left tile, plus
        // 2·videoMargin.
        stuWidth = mScreenValueWidth - allMargin * 4 + videoMargin * 2 - (int) (stuHeight / hRatio * wRatio);
        int column = stuSize;
        parentTop = 0;
        parentLeft = 0;

        // Half-height tiles in several rows are used when one row of stuSize tiles would be
        // shorter than half the strip. Example: stuHeight 160, videoMargin 5, ratio 4:3, stuWidth
        // 1000 and 10 tiles give 67.5 < 70, so width becomes 93 and column becomes 1000 / 103 = 9.
        // When stuSize is 0, the double division gives infinity, the test fails and the else
        // branch runs.
        if (((double) stuWidth / stuSize - videoMargin * 2) / wRatio * hRatio < stuHeight / 2.0 - videoMargin * 2) {
            int width = (int) ((int) (stuHeight / 2.0 - videoMargin * 2) / hRatio * wRatio);
            column = stuWidth / (width + videoMargin * 2);
        } else {
            int width = (int) (stuHeight * wRatio / hRatio);

            // parentLeft centers the row when the left tile plus stuSize tiles, all at full height
            // and without margins, fit inside the outer margins.
            if ((mScreenValueWidth - allMargin * 4) > width * (stuSize + 1)){
                parentLeft = (mScreenValueWidth - allMargin * 4 - width * (stuSize + 1)) / 2;
            }

            if(stuSize > 0) {
                int height = (int) ((stuWidth / column - videoMargin * 2) / wRatio * hRatio);
                if (height < stuHeight) {
                    parentTop = (stuHeight - height) / 2;
                }
            }
        }

        boolean isColumsChanged = columns == column ? true : false;
        columns = column;
        return isColumsChanged;
    }

    private void onChangeIndexAfter(int start, List<VideoItemToMany> list, boolean isUp) {
        for (int i = 0; i < list.size(); i++) {
            VideoItemToMany v = list.get(i);
            if (i >= start) {
                RelativeLayout.LayoutParams params = null;
                if (v.videoState == VideoState.defult) {
                    params = (RelativeLayout.LayoutParams) v.parent.getLayoutParams();
                } else {

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                // Any role-0 item without tk_vicecamera gets the full-height left tile, whatever
                // its index.
                if (v.role == 0 && v.tk_vicecamera == null) {
                    //老师视频放在该行最左侧
                    params.topMargin = isUp ? 0 : mScreenValueHeight - toolBarHeight - stuHeight - allMargin * 2;
                    params.height = stuHeight;
                    params.width = (int) (params.height / hRatio * wRatio);

                    // With the view pager open, placement follows the pager's list size instead of
                    // parentLeft. With up to 6 entries, a row of size + 1 tiles is centered, but
                    // never closer than 2·allMargin to the edge.
                    if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
                        if (VideoViewPagerManager.getInstance().getMlist().size() <= 6) {
                            //视频数量较少时以x轴居中显示
                            int left = (mScreenValueWidth - (params.width + 2 * videoMargin) * (VideoViewPagerManager.getInstance().getMlist().size() + 1)) / 2;
                            params.leftMargin = Math.max(left, 2 * allMargin);
                        } else {
                            //换页显示时不居中，并将视频置于顶层
                            if (v.sf_video != null) {
                                ViewGroup parent = (ViewGroup) v.sf_video.getParent();
                                parent.removeView(v.sf_video);
                                parent.addView(v.sf_video);
                                v.sf_video.setZOrderMediaOverlay(true);
                            }
                            params.leftMargin = 2 * allMargin;
                        }
                    } else {
                        params.leftMargin = 2 * allMargin + parentLeft;
                    }
                } else {
                    params.width = stuWidth / columns - videoMargin * 2;
                    params.height = (int) ((params.width / wRatio) * hRatio);
                    // Caps the tile at stuHeight and rederives the width from the ratio, so a tile
                    // is never taller than the strip.
                    if (params.height > stuHeight) {
                        params.height = stuHeight;
                        params.width = (int) ((params.height / hRatio) * wRatio);
                    }
                    params.topMargin = isUp ? 0 : mScreenValueHeight - toolBarHeight - stuHeight - allMargin * 2;
                    // The slot index skips the left tile when stuSize excludes it; the column is
                    // slot % columns and the row is slot / columns. Example: columns 9 and i 10,
                    // with index 0 excluded, give slot 9, which is column 0, row 1.
                    params.leftMargin = (int) (stuHeight / hRatio * wRatio) + 2 * allMargin + 2 * videoMargin + (i - (stuSize == list.size() ? 0 : 1)) % columns * (params.width + 2 * videoMargin) + parentLeft;
                    params.topMargin += (i - (stuSize == list.size() ? 0 : 1)) / columns * (params.height + 2 * videoMargin);

                    params.topMargin += parentTop;
                }
                if (v.videoState == VideoState.defult) {
                    TkVideoZhanweiUtils.cleanPlaceHolder((ViewGroup) v.parent.getParent(), v.peerid);
                    v.setParentLayoutParams(params);
                } else {

                    TkVideoZhanweiUtils.addZhanWei(v, params);
                }
            }
        }
    }


    /**
     * When mySelf_isParent is true and getUserIds is non-empty, returns a new list in the original
     * order. It keeps role-0 items and the role-2 items whose DoubleShotUtils user id matches one
     * of those ids. Otherwise it returns the given list itself.
     */
    private List<VideoItemToMany> getParentItems(List<VideoItemToMany> list) {
        if (TKUserUtil.mySelf_isParent() && !RoomSession.getInstance().getUserIds().isEmpty()) {
            List<VideoItemToMany> mList = new ArrayList<VideoItemToMany>();
            for (VideoItemToMany v : list) {
                if (v.role == 0) {
                    mList.add(v);
                } else if (v.role == 2) {
                    //当前视频为学生身份，判断是否是家长的小孩
                    for (String userId : RoomSession.getInstance().getUserIds()) {
                        if (TextUtils.equals(DoubleShotUtils.getInstance().getUserId(v, true), userId)) {
                            mList.add(v);
                            break;
                        }
                    }
                }
            }
            return mList;
        }
        return list;
    }

    public void onAddVideo(String peerId, List<VideoItemToMany> list) {

    }

    public void onDelVideo(String peerId, List<VideoItemToMany> list) {

    }

    /**
     * Clears the shared instance; the next getInstance builds a new one that reads the ratios
     * again.
     */
    public void onRelease() {
        mInstance = null;
    }
}
