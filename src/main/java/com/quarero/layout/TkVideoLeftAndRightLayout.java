/*
 * Places the video at index 0, when its role is 0, as a tile at the top of a column on the left or
 * right edge, and arranges the remaining videos in the space below it. Both entry points filter
 * the list with getParentItems. onChangeColumns then sizes the top tile, stores it in teaWidth and
 * teaHeight, and gets one ElementBean per remaining video from TkLayoutElementUtil.layoutElements.
 * Finally, onChangeIndexAfter turns the top size and those beans into layout params offset by the
 * column's edge.
 */
package com.quarero.layout;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

import static com.zalnotra.ui.activity.TKBaseActivity.allMargin;
import static com.zalnotra.ui.activity.TKBaseActivity.heightStatusBar;
import static com.zalnotra.ui.activity.TKBaseActivity.isHaiping;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueWidth;
import static com.zalnotra.ui.activity.TKBaseActivity.toolBarHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.videoMargin;

/**
 * 左右布局
 */
public class TkVideoLeftAndRightLayout {

    private static volatile TkVideoLeftAndRightLayout mInstance = null;
    private int columns = 1;//当前列数
    private int line = 1;//当前行数
    private int teaWidth;
    private int teaHeight;
    private int stuWidth;
    private int stuHeight;
    private int stuSize;
    private double wRatio = RoomInfo.getInstance().getWid_ratio();//widget的视频大小比例
    private double hRatio = RoomInfo.getInstance().getHid_ratio();//widget的视频大小比例
    private int parentLeft;
    private int parentTop;

    private TkVideoLeftAndRightLayout() {

        if (mInstance != null)
            throw new RuntimeException("instance is exist!");
    }

    /**
     * The next getInstance after this builds a new instance and reads both ratios again.
     */
    public void resetInstance() {
        mInstance = null;
    }

    public static TkVideoLeftAndRightLayout getInstance() {

        if (mInstance == null)
            synchronized (TkVideoLeftAndRightLayout.class) {
                if (mInstance == null)
                    mInstance = new TkVideoLeftAndRightLayout();
            }
        return mInstance;
    }

    /**
     * On the right side, leftMargin puts the column against the right margin, minus twice
     * heightStatusBar when isHaiping is set. Bean positions are offset by that left edge and by
     * the top tile's height plus 2·videoMargin.
     */
    private void onChangeIndexAfter(List<ElementBean> list, List<VideoItemToMany> videoItemToManyList, boolean isLeft) {
        int leftMargin;
        if (isLeft) {
            leftMargin = 2 * allMargin;
        } else {
            leftMargin = mScreenValueWidth - 2 * allMargin - teaWidth - (isHaiping ? heightStatusBar * 2 : 0);
        }
        int topMargin = teaHeight + 2 * videoMargin;
        int num = 0;
        for (int i = 0; i < videoItemToManyList.size(); i++) {
            VideoItemToMany v = videoItemToManyList.get(i);
            RelativeLayout.LayoutParams params = null;
            if (v.videoState == VideoState.defult) {
                params = (RelativeLayout.LayoutParams) v.parent.getLayoutParams();
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Only index 0 with role 0 gets the top tile. num then shifts later indexes by one, so
            // item i reads bean i − 1; when index 0 is not role 0, item i reads bean i.
            if (v.role == 0 && i == 0) {//老师在最上面
                params.width = teaWidth;
                params.height = teaHeight;
                params.topMargin = 0;
                params.leftMargin = leftMargin;
                num = 1;
            } else {
                params.width = list.get(i - num).width;
                params.height = list.get(i - num).height;
                params.leftMargin = list.get(i - num).x + leftMargin;
                params.topMargin = list.get(i - num).y + topMargin;
            }

            if (v.videoState == VideoState.defult) {
                v.setParentLayoutParams(params);
                TkVideoZhanweiUtils.cleanPlaceHolder((ViewGroup) v.parent.getParent(), v.peerid);
            } else {

                TkVideoZhanweiUtils.addZhanWei(v, params);
            }
        }
    }

    /**
     * An empty input returns an empty list and leaves teaWidth and teaHeight unchanged.
     */
    private List<ElementBean> onChangeColumns(List<VideoItemToMany> videoItemToManyList) {
        this.stuSize = videoItemToManyList.size();
        if (stuSize == 0) return new ArrayList<ElementBean>();

        if (videoItemToManyList.get(0).role == 0) {
            if (videoItemToManyList.get(0).tk_vicecamera == null) {
                stuSize--;
            }
        }

        // The top tile starts at a quarter of the screen width and is capped at half the height
        // below the toolbar and margins, with the width rederived. Example: width 1200 and ratio
        // 4:3 give 300 × 225; if the available height is 400, the cap is 200 and the width becomes
        // 266.
        int teaWidth = (int) (mScreenValueWidth / 4.0f);
        int teaHeight = (int) ((teaWidth * hRatio) / wRatio);
        if (teaHeight > (mScreenValueHeight - toolBarHeight - 2 * allMargin - 2 * videoMargin) / 2) {
            teaHeight = (mScreenValueHeight - toolBarHeight - 2 * allMargin - 2 * videoMargin) / 2;
            teaWidth = (int) ((teaHeight * wRatio) / hRatio);
        }

        // Stored after the cap so that onChangeIndexAfter and the getters see the final size.
        this.teaWidth = teaWidth;
        this.teaHeight = teaHeight;
        int stuContainerHeight = mScreenValueHeight - teaHeight - toolBarHeight - 2 * allMargin - 2 * videoMargin;
        double scaleRatio = wRatio / hRatio;//显示视频的宽高比例
        // The area under the top tile, teaWidth wide, is passed with stuSize, the width/height
        // ratio and 2·videoMargin spacing.
        return TkLayoutElementUtil.layoutElements(teaWidth, stuContainerHeight, stuSize, scaleRatio, videoMargin * 2);
    }


    /**
     * Filtering comes first so that sizing and placement index the same list.
     */
    public void onChangeVideoRight(List<VideoItemToMany> videoItemToManyList) {
        videoItemToManyList = getParentItems(videoItemToManyList);
        List<ElementBean> list = onChangeColumns(videoItemToManyList);
        onChangeIndexAfter(list, videoItemToManyList, false);
    }

    public void onChangeVideoLeft(List<VideoItemToMany> videoItemToManyList) {
        videoItemToManyList = getParentItems(videoItemToManyList);
        List<ElementBean> list = onChangeColumns(videoItemToManyList);
        onChangeIndexAfter(list, videoItemToManyList, true);
    }

    /**
     * 家长身份时，只保留老师及自己孩子的视频
     */
    private List<VideoItemToMany> getParentItems(List<VideoItemToMany> list) {
        // Returns a new filtered list, in the original order, only when mySelf_isParent is true
        // and getUserIds is non-empty; otherwise returns the input list itself.
        if (TKUserUtil.mySelf_isParent() && !RoomSession.getInstance().getUserIds().isEmpty()) {
            List<VideoItemToMany> mList = new ArrayList<VideoItemToMany>();
            for (VideoItemToMany v : list) {
                if (v.role == 0) {
                    mList.add(v);
                } else if (v.role == 2) {
                    List<String> userIds = RoomSession.getInstance().getUserIds();
                    //当前视频为学生身份，判断是否是家长的小孩
                    for (String userId : userIds) {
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

    /**
     * Holds the value from the last onChangeColumns run, or zero before any layout.
     */
    public int getTeaWidth() {
        return teaWidth;
    }

    public int getTeaHeight() {
        return teaHeight;
    }

    public void onAddVideo(String peerId, List<VideoItemToMany> list) {

    }

    public void onDelVideo(String peerId, List<VideoItemToMany> list) {

    }
}
