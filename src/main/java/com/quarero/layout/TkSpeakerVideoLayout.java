/*
 * Lays out video tiles as one large speaker tile on the left with the other items in a grid of
 * equal tiles to its right, or as one centered tile when no grid items remain.
 * onChangeSpeakerVideo runs onChangeColumns, which stores the speaker size, grid size, column
 * count and grid offset in fields. It then runs onChangeIndexAfter, which reads those fields to
 * set each item's layout params. All sizes derive from the TKBaseActivity screen and margin values
 * and the RoomInfo width and height ratios.
 */
package com.quarero.layout;

import android.widget.RelativeLayout;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;

import java.util.List;

import static com.zalnotra.ui.activity.TKBaseActivity.allMargin;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.mScreenValueWidth;
import static com.zalnotra.ui.activity.TKBaseActivity.toolBarHeight;
import static com.zalnotra.ui.activity.TKBaseActivity.videoMargin;

public class TkSpeakerVideoLayout {
    private static volatile TkSpeakerVideoLayout mInstance = null;
    private int columns = 1;//当前列数
    private int line = 1;//当前行数
    /**
     * Both ratios are read once, when the instance is built. After onRelease, the next getInstance
     * builds a new instance and reads them again.
     */
    private double wRatio = RoomInfo.getInstance().getWid_ratio();//widget的视频大小比例
    private double hRatio = RoomInfo.getInstance().getHid_ratio();//widget的视频大小比例

    private int speakerWidth;
    private int speakerHeight;
    private int stuWidth;
    private int stuheight;
    private int stuSize;
    private int stuParentTop;
    private boolean isContainPid;
    /**
     * 单例
     */
    private TkSpeakerVideoLayout() {

        if (mInstance != null)
            throw new RuntimeException("instance is exist!");
    }

    public static TkSpeakerVideoLayout getInstance() {

        if (mInstance == null)
            synchronized (TkSpeakerVideoLayout.class) {
                if (mInstance == null)
                    mInstance = new TkSpeakerVideoLayout();
            }
        return mInstance;
    }

    /**
     * isContainPid is stored before both steps because each reads it. When it is true, the item at
     * index 0 gets the speaker tile; otherwise the role-0 item without tk_vicecamera does.
     */
    public void onChangeSpeakerVideo(List<VideoItemToMany> list, boolean isContainPid) {
        this.isContainPid = isContainPid;
        onChangeColumns(list);
        onChangeIndexAfter(0, list);
    }

    /**
     * An empty list returns at once and leaves every size from the previous run in place.
     */
    private boolean onChangeColumns(List<VideoItemToMany> list) {
        stuSize = list.size();
        if (stuSize == 0) return false;
        for (VideoItemToMany v : list) {
            // stuSize drops by at most one, since the loop breaks on the first match. With
            // isContainPid true, that match is the first item whatever its role.
            if (isContainPid || (v.role == 0 && v.tk_vicecamera == null)) {
                stuSize--;
                break;
            }
        }

        double column = 1;
        int maxWidth = (mScreenValueWidth - 4 * allMargin);
        int maxHeight = mScreenValueHeight - 2 * allMargin - toolBarHeight;
        if (stuSize > 0) {
            // The speaker tile first takes the full available height and is then capped at two
            // thirds of the width. Example: maxHeight 600, maxWidth 1000 and ratio 4:3 give 800,
            // which is capped to 666, giving height 499.
            speakerWidth = (int) ((maxHeight / hRatio) * wRatio);
            int maxSpeakWidth = maxWidth * 2 / 3;
            if (speakerWidth > maxSpeakWidth) {
                speakerWidth = maxSpeakWidth;
            }
            speakerHeight = (int) ((speakerWidth * hRatio) / wRatio);

            stuWidth = mScreenValueWidth - speakerWidth - 4 * allMargin;
            stuheight = mScreenValueHeight - toolBarHeight - allMargin * 2 + 2 * videoMargin;
            // Adds columns until all rows of tiles fit in stuheight. Example: 5 tiles, stuWidth
            // 300, videoMargin 5, ratio 4:3 and stuheight 400. One column needs 5 × 227.5 =
            // 1137.5; two columns need 3 × 115 = 345, so column ends at 2.
            while (Math.ceil(stuSize / column) * ((stuWidth / column - videoMargin * 2) / wRatio * hRatio + videoMargin * 2) > stuheight) {
                column++;
            }

        } else {
            speakerHeight = (int) ((maxWidth * hRatio) / wRatio);
            if (speakerHeight > maxHeight) {
                speakerHeight = maxHeight;
            }
            speakerWidth = (int) ((speakerHeight * wRatio) / hRatio);
        }

        boolean isColumsChanged = columns == column ? true : false;
        line = (int) Math.ceil(stuSize / column);
        stuParentTop = 0;
        if (stuSize > 0) {//stuWidth 是容器宽度，计算高度以宽度计算，stuheight是容器高度
            int height = (int) ((int) (stuWidth / column - videoMargin * 2) / wRatio * hRatio);
            int parentHeight = mScreenValueHeight - toolBarHeight;
            // Centers the grid vertically in the area below the toolbar. Example: parentHeight
            // 700, tile height 105, 3 lines and videoMargin 5 give (700 − 315 − 20) / 2 = 182.
            stuParentTop = (parentHeight - height * line - videoMargin * 2 * (line - 1)) / 2;
        }
        columns = (int) column;
        return isColumsChanged;
    }

    private void onChangeIndexAfter(int start, List<VideoItemToMany> list) {
        for (int i = 0; i < list.size(); i++) {
            VideoItemToMany v = list.get(i);
            if (i >= start) {
                RelativeLayout.LayoutParams params = null;
                // Items in the defult state reuse and update their parent's current params. Any
                // other state gets fresh wrap-content params, which go to
                // TkVideoZhanweiUtils.addZhanWei instead.
                if (v.videoState == VideoState.defult) {
                    params = (RelativeLayout.LayoutParams) v.parent.getLayoutParams();
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }

                boolean needSpeakerLayout = false;
                if (isContainPid) {
                    if (i == 0) {
                        needSpeakerLayout = true;
                    }
                } else {
                    if (v.role == 0 && v.tk_vicecamera == null) {
                        needSpeakerLayout = true;
                    }
                }

                if (needSpeakerLayout) {
                    params.width = speakerWidth;
                    params.height = speakerHeight;
                    params.topMargin = (mScreenValueHeight - toolBarHeight - speakerHeight) / 2;
                    params.leftMargin = stuSize > 0 ? 2 * allMargin : (mScreenValueWidth - speakerWidth) / 2;
                } else {
                    params.width = stuWidth / columns - videoMargin * 2;
                    params.height = (int) ((params.width / wRatio) * hRatio);
                    // When stuSize is one less than the list size, the index is shifted down by
                    // one so the first grid item takes slot 0. Example: columns 2 and i 3 give
                    // slot 2, which is row 1, column 0.
                    params.topMargin = (i - (stuSize == list.size() ? 0 : 1)) / columns * (params.height + 2 * videoMargin) + stuParentTop;
                    params.leftMargin = speakerWidth + 2 * videoMargin + 2 * allMargin + (i - (stuSize == list.size() ? 0 : 1)) % columns * (params.width + 2 * videoMargin);
                }

                if (v.videoState == VideoState.defult) {
                    v.setParentLayoutParams(params);
                } else {

                    TkVideoZhanweiUtils.addZhanWei(v, params);
                }
            }
        }
    }

    public void onAddVideo(String peerId, List<VideoItemToMany> list) {

    }

    public void onDelVideo(String peerId, List<VideoItemToMany> list) {

    }

    public int getSpeakerHeight() {
        return speakerHeight;
    }

    public int getSpeakerWidth() {
        return speakerWidth;
    }

    /**
     * 释放实例
     */
    public void onRelease() {
        // Drops the shared instance, so the next getInstance builds a new one with freshly read
        // ratios and default fields.
        mInstance = null;
    }
}
