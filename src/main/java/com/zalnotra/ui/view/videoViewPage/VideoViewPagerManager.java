/*
 * Lays out the one-to-many video tiles across the pages of a ViewPager, six tiles per page, and
 * keeps video playback, name placeholders and page-indicator dots in step with the tile list. The
 * single shared instance is enabled through setOpenViewPager, then initVideoViewPager binds the
 * pager, the caller's tile list and an adapter, and onMeasureView derives the tile size that every
 * later placement uses. addView puts a tile into the first page whose slot counter in pageNumMap
 * has not reached the last slot, removeVideo compacts the pages after a tile leaves, and
 * onReaddAllView rebuilds every page from the list. Page changes reported to this listener set
 * mCurrent, which decides whose video plays and which dot is lit, and onDestroy clears the shared
 * state and the instance.
 */
package com.zalnotra.ui.view.videoViewPage;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.tkwebrtc.RendererCommon;

/**
 * Description：视频底部翻页
 */
public class VideoViewPagerManager implements ViewPager.OnPageChangeListener {

    /**
     * Suffix of the adapter map keys for a page's video root layout; page 1 is looked up under
     * "1PAGER_KEY".
     */
    public static final String PAGER_KEY = "PAGER_KEY";
    /**
     * Suffix of the adapter map keys for a page's placeholder layout, which holds the name labels
     * shown in a tile's slot.
     */
    public static final String PLACEHOLDER_KEY = "PLACEHOLDER_KEY";
    /**
     * Prefix of both the keys and the values in pageNumMap; it is 13 characters long, which is why
     * slot numbers are read back with substring(13).
     */
    public static final String PAGER_NUM_KEY = "PAGER_NUM_KEY";
    public static final int pageNumber = 6; // 每页显示视频个数
    private int stuHeight; // 暂存视频默认高度
    private int stuWidth; // 暂存视频默认宽度
    /**
     * Per page, the last slot number handed out: key PAGER_NUM_KEY + page, value PAGER_NUM_KEY +
     * slot. A missing or empty value means the page's next tile takes slot 0.
     */
    private HashMap<String, String> pageNumMap = new HashMap<>();
    private ViewPager mViewPager;
    private Context mContext;
    private int hid_ratio, wid_ratio; // preview分辨率
    private LinearLayout rl_banner_dian;
    private ArrayList<VideoItemToMany> mlist;
    /**
     * Set only through setOpenViewPager; while false, initVideoViewPager and
     * notifyViewPagerAdapter return early and the posted placement in the three-argument addView
     * is skipped.
     */
    private boolean isOpenViewPager;
    /**
     * Copied from the activity in initVideoViewPager before the enabled check, so it is set even
     * when paging is off.
     */
    private int allMargin;
    private int toolBarHeight;
    /**
     * Sole instance; the constructor refuses a second one and onDestroy resets it to null so the
     * next getInstance builds a fresh manager.
     */
    private static VideoViewPagerManager mInstance;
    private VideoViewPagerAdapter videoViewPagerAdapter;
    /**
     * Set only by onPageSelected; tiles on this page get their video played, tiles placed on other
     * pages are unplayed.
     */
    private int mCurrent = 0; // 当前页码
    private ArrayList<VideoItemToMany> videoItemToManies = new ArrayList<>();
    /**
     * Left offset of the first tile on tablets; recomputed at the start of each single-argument
     * addView and reused by the delayed and posted placements.
     */
    private int parentLeft;
    /**
     * Horizontal and vertical gaps of the phone grid; reset to 8 and 6 by every onMeasureView
     * call.
     */
    private int marginNewWid;
    private int marginNewHid;

    /**
     * Throws if an instance already exists, so only getInstance should create one.
     */
    private VideoViewPagerManager() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked creation under the class lock, the same lock the add, remove and rebuild
     * methods hold.
     */
    public static VideoViewPagerManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoViewPagerManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoViewPagerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 启用底部翻页
     */
    public void initVideoViewPager(Context context, ViewPager viewPager, LinearLayout rl_banner_dian, ArrayList<VideoItemToMany> listVideo, int wid_ratio, int hid_ratio, int toolHeight) {
        // The context must be a TKBaseActivity; the cast happens before the enabled check, so it
        // runs even when paging is off.
        this.mContext = context;
        allMargin = ((TKBaseActivity) mContext).allMargin;

        if (!isOpenViewPager)//是否启用翻页
            return;

        videoViewPagerAdapter = new VideoViewPagerAdapter(context, listVideo);
        // mlist keeps the caller's list object itself, so removeVideo and onDestroy change the
        // caller's list as well. The list, ratios and toolbar height must be stored before
        // onMeasureView runs, since it reads mlist and divides by hid_ratio and wid_ratio.
        this.mlist = listVideo;
        this.wid_ratio = wid_ratio;
        this.rl_banner_dian = rl_banner_dian;
        this.hid_ratio = hid_ratio;
        this.toolBarHeight = toolHeight;
        //计算item宽度
        onMeasureView();

        mViewPager = viewPager;
        // Keeps up to four pages on each side of the current one instantiated.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(videoViewPagerAdapter);
        // Registers this manager so page changes update mCurrent and replay the tiles of the page
        // that comes into view.
        mViewPager.addOnPageChangeListener(this);

    }

    /**
     * 计算视频默认宽高
     */
    public void onMeasureView() {
        marginNewWid = 8;
        marginNewHid = 6;
        int height, width;
        // Tablet: one row of tiles. Layout states 5 and 6 size each tile from 16% of screen
        // height, shrinking it when mlist.size()+1 tiles with margins no longer fit the width.
        // Other states reserve a fifth of the screen width and shrink tiles until min(size, 6) of
        // them fit beside it.
        if (Tools.isPad()) {
            if (((TKBaseActivity) mContext).mLayoutState == 5 || ((TKBaseActivity) mContext).mLayoutState == 6) {
                width = (int) (TKBaseActivity.mScreenValueHeight * 16d / 100) * wid_ratio / hid_ratio;
                if (TKBaseActivity.mScreenValueWidth - TKBaseActivity.allMargin * 4 <= (TKBaseActivity.videoMargin * 2 + width) * (mlist.size() + 1)) {
                    width = (TKBaseActivity.mScreenValueWidth - width - TKBaseActivity.allMargin * 4) / pageNumber - TKBaseActivity.videoMargin * 2;
                }
                height = hid_ratio * width / wid_ratio;
            } else {
                int peerNumberPerLine = TKBaseActivity.mScreenValueWidth / 5;
                height = (int) (TKBaseActivity.mScreenValueHeight * 16d / 100);
                width = wid_ratio * height / hid_ratio;
                if ((TKBaseActivity.videoMargin * 2 + width) * Math.min(mlist.size(), pageNumber) > TKBaseActivity.mScreenValueWidth - allMargin * 4 - peerNumberPerLine) {
                    width = (TKBaseActivity.mScreenValueWidth - allMargin * 4 - peerNumberPerLine) / Math.min(mlist.size(), pageNumber) - TKBaseActivity.videoMargin * 2;
                    height = hid_ratio * width / wid_ratio;
                }
            }
        } else {
            //宽高按照3x2进行计算
            int height2 = (ScreenScale.getScreenHeight(mContext) - toolBarHeight) - allMargin * 4;
            // Phone: a 3x2 grid. The space below the toolbar is split into two rows with a
            // marginNewHid gap, a row's width at that height is split into three columns, and
            // height follows the aspect ratio. Example with a 1080 px screen, toolBarHeight 80,
            // allMargin 10 and 16:9: height2 = 960, then 477; width = 848 + 8 = 856, then (856 -
            // 20 + 8) / 3 = 281; height = 6 + 273 * 9 / 16 = 159.
            height2 = (height2 + marginNewHid) / 2 - marginNewHid;
            width = height2 * wid_ratio / hid_ratio + marginNewWid;
            width = (width - allMargin * 2 + marginNewWid) / 3;
            height = marginNewHid + ((width - marginNewWid) * hid_ratio / wid_ratio);
        }
        // A changed size after the first measurement rebuilds every page; onReaddAllView calls
        // this method again, which then finds stuWidth already equal to width and stops.
        if (stuWidth > 0 && stuWidth != width) {
            stuWidth = width;
            stuHeight = height;
            onReaddAllView();
            return;
        }
        stuWidth = width;
        stuHeight = height;
    }

    /**
     * 根据人数变化更新页数
     */
    public void notifyViewPagerAdapter(int size) {
        // size is the tile count before the change and mlist holds the count after it; both become
        // page counts of at least one, ceil(n / 6). Example: going from 7 tiles to 6 gives oldSize
        // 2 and newSize 1.
        synchronized (VideoViewPagerManager.class) {
            if (!isOpenViewPager)
                return;

            if (videoViewPagerAdapter == null)
                return;


            int newSize = 1;// 当前需要创建多少页码
            int oldSize = 1;
            if (mlist.size() > pageNumber) {
                if (mlist.size() % pageNumber == 0) {
                    newSize = mlist.size() / pageNumber;
                } else {
                    newSize = mlist.size() / pageNumber + 1;
                }
            }
            if (size > pageNumber) {
                if (size % pageNumber == 0) {
                    oldSize = size / pageNumber;
                } else {
                    oldSize = 1 + size / pageNumber;
                }
            }
            if (newSize != oldSize) {
                // When shrinking, only the page at index newSize is dropped from the adapter maps,
                // which covers a change of one page; for 7 to 6 tiles that is the "1PAGER_KEY" and
                // "1PLACEHOLDER_KEY" entries.
                if (newSize < oldSize) {
                    videoViewPagerAdapter.getVideoRootMap().remove(newSize + PAGER_KEY);
                    videoViewPagerAdapter.getVideoMap().remove(newSize + PAGER_KEY);
                    videoViewPagerAdapter.getPlaceRootMap().remove(newSize + PLACEHOLDER_KEY);
                }
                videoViewPagerAdapter.notifyDataSetChanged();
                // On tablets the tile size depends on the tile count and the dots depend on the
                // page count, so both are redone after the adapter refresh.
                onMeasureView();
                onCreateDian(((TKBaseActivity) mContext).mLayoutState);
            }
            videoViewPagerAdapter.getPlaceRootMap();
        }
    }

    /**
     * Plays a tile's video only when the page whose root holds rootLayout is the current page and
     * unplays it on any other page; nothing happens if no page root is its parent.
     */
    public void onPlayVideo(String peerId, RelativeLayout rootLayout, String mRootViewTag, TkSurfaceViewRenderer tkSurfaceViewRenderer) {
        for (int i = 0; i < videoViewPagerAdapter.getCount(); i++) {
            RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
            if (mRootLayout != null) {
                if (mRootLayout == rootLayout.getParent()) {
                    if (i == mCurrent) {
                        TKRoomManager.getInstance().playVideo(peerId,
                                tkSurfaceViewRenderer,
                                RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    } else {
                        TKRoomManager.getInstance().unPlayVideo(mRootViewTag);
                    }
                    return;
                } else if (mRootLayout == rootLayout.getParent() && i == videoViewPagerAdapter.getCount() - 1) {
                    TKRoomManager.getInstance().unPlayVideo(mRootViewTag);
                    return;
                }

            }
        }


    }

    /**
     * Holds the class lock, the same one removeVideo and onReaddAllView hold while they call this
     * method.
     */
    public void addView(final VideoItemToMany videoItemToMany) {
        synchronized (VideoViewPagerManager.class) {
            // On tablets outside states 5 and 6, the row of min(size, 6) tiles is centred in the
            // width left after the reserved fifth and the outer margins.
            if (Tools.isPad()) {
                if (((TKBaseActivity) mContext).mLayoutState == 5 || ((TKBaseActivity) mContext).mLayoutState == 6) {
                    parentLeft = TKBaseActivity.videoMargin * 2;
                } else {
                    int minnum = Math.min(mlist.size(), pageNumber);
                    int peerNumberPerLine = TKBaseActivity.mScreenValueWidth / 5;
                    parentLeft = (TKBaseActivity.mScreenValueWidth - peerNumberPerLine - allMargin * 4 - (stuWidth + TKBaseActivity.videoMargin * 2) * minnum) / 2;
                }
            }
            // Pages are tried in order, so a tile goes to the first page with a free slot.
            for (int i = 0; i < videoViewPagerAdapter.getCount(); i++) {
                RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
                RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                // A page not yet created by the pager is built through the adapter here so its
                // root and placeholder layouts exist in the maps.
                if (mRootLayout == null) {
                    videoViewPagerAdapter.instantiateItem(mViewPager, i);
                    mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
                    placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                    videoViewPagerAdapter.notifyDataSetChanged();
                }
                // The child count covers only tiles already moved in, and that move happens 500 ms
                // later, so the slot counter checked below is also needed to tell whether the page
                // has room.
                if (mRootLayout.getChildCount() < pageNumber) {
                    // 值为 PAGER_NUM_KEY + 序号，substring(13) 取出序号
                    String mRootViewTag = pageNumMap.get(PAGER_NUM_KEY + i);
                    // A page counts as full once slot 5 (pageNumber - 1) has been handed out, even
                    // if fewer than six views are attached yet.
                    if (TextUtils.isEmpty(mRootViewTag) || Integer.parseInt(mRootViewTag.substring(13)) != pageNumber - 1) {

                        // A peerid of the form peer:share is split at the first colon; the part
                        // after it selects a shared stream in playVideo and unPlayVideo.
                        String peerId = videoItemToMany.peerid;
                        String shareId = null;
                        if (peerId.contains(":")) {
                            peerId = videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"));
                            shareId = videoItemToMany.peerid.substring(videoItemToMany.peerid.indexOf(":") + 1, videoItemToMany.peerid.length());
                        }
                        // Under audio isolation a student stops hearing participants whose role is
                        // not 0 as their tile is placed; a teacher is never affected here.
                        if (!TKUserUtil.mySelf_isTeacher()) {
                            if (videoItemToMany.role != 0 && ((OneToManyActivity) videoItemToMany.parent.getContext()).isAudioIsolation) {
                                if (TKUserUtil.mySelf_isStudent()) {
                                    TKRoomManager.getInstance().unPlayAudio(peerId);
                                }
                            }
                        }

                        // Only tiles on the current page stream video; onPageScrollStateChanged
                        // starts the others when their page becomes current.
                        if (i != mCurrent) {
                            TKRoomManager.getInstance().unPlayVideo(peerId, shareId);
                        } else {
                            if (TextUtils.isEmpty(shareId)) {
                                TKRoomManager.getInstance().playVideo(peerId,
                                        videoItemToMany.sf_video,
                                        RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                            } else {
                                TKRoomManager.getInstance().playVideo(peerId,
                                        videoItemToMany.sf_video,
                                        RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, shareId);
                            }
                        }

                        // The slot is one past the page's last slot, or 0 when none is recorded.
                        // removeVideo may store PAGER_NUM_KEY-1, which parses to -1 and also gives
                        // slot 0.
                        videoItemToMany.page = i;
                        if (!TextUtils.isEmpty(mRootViewTag)) {
                            videoItemToMany.number = Integer.parseInt(mRootViewTag.substring(13)) + 1;
                        } else {
                            videoItemToMany.number = 0;
                        }

                        // removeVideo reads this slot tag to decide which tiles sit at or after a
                        // removed slot.
                        videoItemToMany.parent.setTag(videoItemToMany.number);

                        // The name label is the placeholder shown in the tile's slot when the
                        // video view is elsewhere; it starts hidden.
                        TextView tvName = new TextView(mContext);
                        tvName.setBackgroundResource(R.drawable.tk_bg_000000_4_);
                        tvName.setEllipsize(TextUtils.TruncateAt.END);

                        tvName.setMaxLines(1);
                        tvName.setGravity(Gravity.CENTER);
                        tvName.setTextColor(mContext.getResources().getColor(R.color.white));
                        tvName.setTextSize(18);

                        if (!TextUtils.isEmpty(videoItemToMany.peerid)) {
                            String usId = DoubleShotUtils.getInstance().getUserId(videoItemToMany, true);
                            RoomUser user = TKRoomManager.getInstance().getUser(usId);
                            if (null != user)
                                tvName.setText(user.getNickName());
                        }
                        tvName.setVisibility(View.GONE);
                        placeRootLayout.addView(tvName);

                        // The label's params are read after addView, when the RelativeLayout has
                        // attached its own LayoutParams, so the cast holds.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        layoutParams.width = stuWidth - (Tools.isPad() ? 0 : marginNewWid);
                        layoutParams.height = stuHeight - (Tools.isPad() ? 0 : marginNewHid);
                        // On tablets slots run left to right from parentLeft, each taking stuWidth
                        // plus two videoMargins. On phones slot n sits in column n % 3 and row n /
                        // 3; slot 4 is column 1, row 1.
                        layoutParams.leftMargin = Tools.isPad() ? (parentLeft + stuWidth * videoItemToMany.number + videoItemToMany.number * TKBaseActivity.videoMargin * 2) : stuWidth * (videoItemToMany.number % 3);
                        layoutParams.topMargin = (Tools.isPad() ? 0 : (stuWidth - marginNewWid) * hid_ratio / wid_ratio + marginNewHid) * (videoItemToMany.number / 3) + (marginNewHid / 2);
                        tvName.setPadding(20, 10, 10, 20);
                        tvName.setLayoutParams(layoutParams);

                        // The counter is updated before the state check, so a tile not in its
                        // default state still occupies its slot.
                        pageNumMap.put(VideoViewPagerManager.PAGER_NUM_KEY + i, PAGER_NUM_KEY + videoItemToMany.number);
                        // A tile in any other state keeps its video view where it is; only its
                        // label is shown in the slot.
                        if (videoItemToMany.videoState != VideoState.defult) {
                            tvName.setVisibility(View.VISIBLE);
                            return;
                        }

                        RelativeLayout finalMRootLayout = mRootLayout;
                        // The move is delayed by 500 ms and the state is checked again then, so a
                        // tile whose state changed, or a layout state of 2 or 3 at that time,
                        // leaves the view where it is.
                        mViewPager.postDelayed(new Runnable() {
                            public void run() {

                                if (videoItemToMany.videoState == VideoState.defult &&
                                        ((TKBaseActivity) mContext).mLayoutState != 2 && ((TKBaseActivity) mContext).mLayoutState != 3) {
                                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                    finalMRootLayout.addView(videoItemToMany.parent);
                                    OnetoManyLayoutUtil.videoLayout(videoItemToMany, stuWidth, stuHeight);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                                    // Same slot position as the label, except that on phones the
                                    // tile is shifted by allMargin - marginNewWid / 2 and rows
                                    // step by stuHeight.
                                    params.leftMargin = Tools.isPad() ? (stuWidth * videoItemToMany.number + videoItemToMany.number * TKBaseActivity.videoMargin * 2 + parentLeft) : stuWidth * (videoItemToMany.number % 3) + allMargin - marginNewWid / 2;
                                    params.topMargin = Tools.isPad() ? 0 : stuHeight * (videoItemToMany.number / 3);
                                    videoItemToMany.parent.setLayoutParams(params);
                                }
                            }
                        }, 500);
                        // Returns after the first page that takes the tile; if every page is full
                        // the tile is not placed at all.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 清空所有item中数据
     */
    public void onRemoveAllView(RelativeLayout layout) {
        // Moves every tile view out of the page roots into layout, or only detaches them when
        // layout is null, and clears all labels and slot counters.
        synchronized (VideoViewPagerManager.class) {
            pageNumMap.clear();
            for (int i = 0; i < videoViewPagerAdapter.getCount(); i++) {
                RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
                if (mRootLayout != null) {
                    int childSize = mRootLayout.getChildCount();
                    for (int j = 0; j < childSize; j++) {
                        // Always takes child 0 because each removal shifts the rest down;
                        // childSize is read once before the loop.
                        View view = mRootLayout.getChildAt(0);
                        mRootLayout.removeView(view);
                        if (layout != null) {
                            layout.addView(view);
                        }
                    }
                    RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                    placeRootLayout.removeAllViews();
                }
            }
        }
    }

    /**
     * 重新添加所有item
     */
    public void onReaddAllView() {
        // Empties every page and re-adds all tiles in list order, so slots are renumbered from 0
        // on page 0 without gaps.
        synchronized (VideoViewPagerManager.class) {
            onMeasureView();
            pageNumMap.clear();
            if (videoViewPagerAdapter == null) return;
            for (int i = 0; i < videoViewPagerAdapter.getCount(); i++) {
                RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
                if (mRootLayout != null) {
                    mRootLayout.removeAllViews();
                }
                RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                if (placeRootLayout != null) {
                    placeRootLayout.removeAllViews();
                }
            }
            for (int j = 0; j < mlist.size(); j++) {
                addView(mlist.get(j));
            }
        }
    }

    /**
     * Places a tile into a given page using the slot number already stored in the tile, rather
     * than handing out a new one, and hides the label at index peerUniqueIdentity in that page's
     * placeholder layout.
     */
    public void addView(final VideoItemToMany videoItemToMany, int page, final int peerUniqueIdentity) {
        synchronized (VideoViewPagerManager.class) {
            final RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(page + PAGER_KEY);
            RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(page + PLACEHOLDER_KEY);
            if (mRootLayout == null) {
                return;
            }
            if (mRootLayout.getChildCount() < pageNumber) {
                // Posted to the tile's own view; the move happens only if paging is still on, the
                // tile is in its default state, the layout state is not 2 or 3, and the tile view
                // is attached to some parent at that moment.
                videoItemToMany.parent.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoItemToMany.videoState == VideoState.defult &&
                                ((TKBaseActivity) mContext).mLayoutState != 3 && ((TKBaseActivity) mContext).mLayoutState != 2
                                && isOpenViewPager() && videoItemToMany.parent.getParent() != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                            mRootLayout.addView(videoItemToMany.parent);
                            OnetoManyLayoutUtil.videoLayout(videoItemToMany, stuWidth, stuHeight);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                            params.leftMargin = Tools.isPad() ? (stuWidth * videoItemToMany.number + videoItemToMany.number * TKBaseActivity.videoMargin * 2 + parentLeft) : stuWidth * (videoItemToMany.number % 3) + allMargin - marginNewWid / 2;
                            params.topMargin = Tools.isPad() ? 0 : stuHeight * (videoItemToMany.number / 3);
                            videoItemToMany.parent.setLayoutParams(params);
                        }
                    }
                });

                String peerId = videoItemToMany.peerid;

                if (peerId.contains(":")) {
                    peerId = videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"));
                }

                // Here a student under isolation has the audio of peers whose role is not 0
                // stopped, as in the single-argument addView.
                if (videoItemToMany.role != 0 && ((OneToManyActivity) videoItemToMany.parent.getContext()).isAudioIsolation) {
                    if (TKUserUtil.mySelf_isStudent()) {
                        TKRoomManager.getInstance().unPlayAudio(peerId);
                    }
                }
                // peerUniqueIdentity is used as a child index in the placeholder layout, so it
                // must match the position of the label added for that slot.
                if (placeRootLayout.getChildAt(peerUniqueIdentity) != null) {
                    placeRootLayout.getChildAt(peerUniqueIdentity).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示占位View
     * page 所在页数 peerUniqueIdentity 占位序号 showType 可见性
     */
    public void onShowPlaceView(int page, int peerUniqueIdentity, int showType) {
        // showType goes straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE; an
        // unknown page or index is ignored.
        RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(page + PLACEHOLDER_KEY);
        if (placeRootLayout == null) {
            return;
        }
        if (placeRootLayout.getChildAt(peerUniqueIdentity) != null) {
            placeRootLayout.getChildAt(peerUniqueIdentity).setVisibility(showType);
        }
    }

    /**
     * Removes a tile and compacts the pages: its page loses every tile and label at or after its
     * slot, later pages are emptied, and the tiles from the removed one onward in the list are
     * re-added with addView, which refills the freed slots in order.
     */
    public void removeVideo(VideoItemToMany videoItemToMany) {
        synchronized (VideoViewPagerManager.class) {


            //底部页码
            int newSize = 1;// 当前需要创建多少页码
            // The page count before removal comes from mlist, which still holds the tile at this
            // point.
            int oldSize = 1;
            if (mlist.size() > pageNumber) {
                if (mlist.size() % pageNumber == 0) {
                    oldSize = mlist.size() / pageNumber;
                } else {
                    oldSize = mlist.size() / pageNumber + 1;
                }
            }

            // Example: removing slot 2 of page 0 stores PAGER_NUM_KEY1, so the next addView on
            // that page takes slot 2.
            pageNumMap.put(PAGER_NUM_KEY + videoItemToMany.page, PAGER_NUM_KEY + (videoItemToMany.number - 1));
            for (int i = videoItemToMany.page; i < videoViewPagerAdapter.getCount(); i++) {
                int index = 0;
                if (i != videoItemToMany.page) {
                    // Later pages get an empty counter, so they refill from slot 0.
                    pageNumMap.put(PAGER_NUM_KEY + i, "");
                } else {
                    index = videoItemToMany.number;
                }
                // A tile whose slot number is -1 stops the work here, before it is taken out of
                // mlist.
                if (index == -1) {
                    return;
                }
                // Scans positions 0 to 5. Tiles tagged below index stay; anything else is removed
                // along with a label, and j is stepped back because the remaining children shift
                // down. On the removed tile's own page labels are always removed at position
                // index, since the following labels shift into it.
                for (int j = 0; j < pageNumber; j++) {
                    RelativeLayout mRootLayout = (RelativeLayout) videoViewPagerAdapter.getVideoMap().get(i + PAGER_KEY);
                    RelativeLayout placeRootLayout = (RelativeLayout) videoViewPagerAdapter.getPlaceRootMap().get(i + PLACEHOLDER_KEY);
                    if (mRootLayout != null) {
                        if (mRootLayout.getChildAt(j) != null && mRootLayout.getChildAt(j).getTag() != null) {
                            if (Integer.parseInt(mRootLayout.getChildAt(j).getTag().toString()) < index)
                                continue;
                            mRootLayout.removeView(mRootLayout.getChildAt(j));
                            if (placeRootLayout.getChildAt(i == videoItemToMany.page ? index : j) != null) {
                                placeRootLayout.removeViewAt(i == videoItemToMany.page ? index : j);
                            }
                        } else {
                            if (placeRootLayout.getChildAt(i == videoItemToMany.page ? index : j) == null)
                                continue;
                            placeRootLayout.removeViewAt(i == videoItemToMany.page ? index : j);
                        }
                        j--;
                    }
                }
            }

            // The list position is taken before removal; the tiles from there on are the ones
            // re-added below.
            int index = mlist.indexOf(videoItemToMany);

            // Marking the tile removed makes the delayed placements skip it, since they require
            // the default state.
            videoItemToMany.videoState = VideoState.remove;
            mlist.remove(videoItemToMany);  // 从视图列表移除

            if (mlist.size() > pageNumber) {
                if (mlist.size() % pageNumber == 0) {
                    newSize = mlist.size() / pageNumber;
                } else {
                    newSize = 1 + (mlist.size() / pageNumber);
                }
            }
            if (newSize != oldSize) {
                if (newSize < oldSize) {
                    videoViewPagerAdapter.getVideoRootMap().remove(newSize + PAGER_KEY);
                    videoViewPagerAdapter.getVideoMap().remove(newSize + PAGER_KEY);
                    videoViewPagerAdapter.getPlaceRootMap().remove(newSize + PLACEHOLDER_KEY);
                }

                videoViewPagerAdapter.notifyDataSetChanged();
                onCreateDian(((TKBaseActivity) mContext).mLayoutState);
                // At exactly six tiles the pager is back to one page, and on tablets tile size and
                // centring depend on that count, so every page is rebuilt.
                if (mlist.size() == pageNumber) {
                    onReaddAllView();
                }

            }

            // Nothing follows when the removed tile was last in the list. Example with 8 tiles and
            // list entry 2 (page 0, slot 2) removed: page 0 keeps slots 0 and 1, page 1 is
            // emptied, and entries 2 to 6 are re-added into page 0 slots 2 to 5 and page 1 slot 0.
            if (index >= mlist.size()) {
                return;
            }
            for (int i = index; i < mlist.size(); i++) {
                if (i >= 0)
                    addView(mlist.get(i));
            }

        }
    }

    /**
     * 添加底部底点
     */
    public void onCreateDian(int layoutState) {
        // The wanted dot count is the page count, ceil(size / 6), or none when all tiles fit on
        // one page.
        int pageSize = 1;
        if (mlist.size() > pageNumber) {
            if (mlist.size() % pageNumber == 0) {
                pageSize = mlist.size() / pageNumber;
            } else {
                pageSize = (mlist.size() / pageNumber) + 1;
            }
        }
        if (pageSize == 1) {
            pageSize = 0;
        }

        int dianViewCount = rl_banner_dian.getChildCount();

        // Surplus dots are removed from the front of the container.
        if (dianViewCount > pageSize) //删除多余的小点
        {
            for (int i = 0; i < dianViewCount - pageSize; i++) {
                rl_banner_dian.removeView(rl_banner_dian.getChildAt(0));
            }

        } else { //添加点
            for (int i = 0; i < pageSize - dianViewCount; i++) {
                ImageView iv = new ImageView(mContext);
                // A dot added to an empty container gets the highlighted image, matching page 0;
                // onPageScrollStateChanged later highlights the current page instead.
                iv.setImageResource(rl_banner_dian.getChildCount() == 0 ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
                rl_banner_dian.addView(iv);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(mContext, 6), ScreenScale.getScaleValueByWidth(mContext, 6));
                // The tile height is remeasured for each dot so the dots sit just below the tiles:
                // two rows on phones in layout states 0 and 1, one row otherwise, plus a 6-unit
                // gap. A changed tile size here also rebuilds every page.
                onMeasureView();
                if (!Tools.isPad() && (layoutState == 1 || layoutState == 0)) {
                    layoutParams.topMargin = stuHeight * 2 + ScreenScale.getScaleValueByWidth(mContext, 6);
                } else {
                    layoutParams.topMargin = stuHeight + ScreenScale.getScaleValueByWidth(mContext, 6);
                }
                layoutParams.leftMargin = layoutParams.rightMargin = ScreenScale.getScaleValueByWidth(mContext, 5);
                iv.setLayoutParams(layoutParams);
            }
        }
    }

    public ArrayList<VideoItemToMany> getMlist() {
        return mlist;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public int getStuWidth() {
        return stuWidth;
    }


    public boolean isOpenViewPagerSelf() {
        return isOpenViewPager;
    }

    public boolean isOpenViewPager() {
        return isOpenViewPager;
    }

    /**
     * Paging is enabled only when it is requested and the room type is 3.
     */
    public void setOpenViewPager(boolean openViewPager) {
        isOpenViewPager = openViewPager && RoomInfo.getInstance().getRoomType() == 3;
    }


    /**
     * ViewPager滑动
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only records the page; playback and dots change once scrolling settles to idle.
        mCurrent = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (videoViewPagerAdapter != null) {
                // If the adapter's last page root has zero measured width or height, the adapter
                // is refreshed. The key is built from the map size, so it finds the last page only
                // when keys 0 to size - 1 are all present.
                if (videoViewPagerAdapter.getVideoRootMap() != null && !videoViewPagerAdapter.getVideoRootMap().isEmpty()) {
                    if (videoViewPagerAdapter.getVideoRootMap().get(videoViewPagerAdapter.getVideoRootMap().size() - 1 + PAGER_KEY) != null) {
                        if (((View) videoViewPagerAdapter.getVideoRootMap().get(videoViewPagerAdapter.getVideoRootMap().size() - 1 + PAGER_KEY)).getMeasuredWidth() == 0 || ((View) videoViewPagerAdapter.getVideoRootMap().get(videoViewPagerAdapter.getVideoRootMap().size() - 1 + PAGER_KEY)).getMeasuredHeight() == 0) {
                            videoViewPagerAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
            // List order matches slot order, so entries mCurrent * 6 up to (mCurrent + 1) * 6 make
            // up the current page; with 8 tiles and page 1 current that is entries 6 and 7. Each
            // default-state tile is unplayed here and played again below.
            for (int i = mCurrent * pageNumber; i < Math.min(mlist.size(), (mCurrent + 1) * pageNumber); i++) {
                if (mlist.get(i).videoState == VideoState.defult) {
                    TKRoomManager.getInstance().unPlayVideo(mlist.get(i).peerid,
                            DoubleShotUtils.getInstance().getUserId(mlist.get(i), false));
                }
            }
            for (int j = mCurrent * pageNumber; j < Math.min(mlist.size(), (mCurrent + 1) * pageNumber); j++) {
                if (mlist.get(j).videoState == VideoState.defult) {
                    String peerId = mlist.get(j).peerid;
                    String shareId = null;
                    if (peerId.contains(":")) {
                        shareId = peerId.substring(peerId.indexOf(":") + 1);
                        peerId = peerId.substring(0, peerId.indexOf(":"));
                    }
                    RoomUser mUser = TKRoomManager.getInstance().getUser(peerId);
                    if (mUser != null) {
                        // Video is started again only for users whose publish state is 2 or 3.
                        if (mUser.getPublishState() == 2
                                || mUser.getPublishState() == 3) {
                            if (TextUtils.isEmpty(shareId)) {
                                TKRoomManager.getInstance().playVideo(peerId, mlist.get(j).sf_video,
                                        RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                            } else {
                                TKRoomManager.getInstance().playVideo(peerId, mlist.get(j).sf_video,
                                        RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, shareId);
                            }
                        }
                    }
                }
            }

            // Lights the dot of the current page and dims the rest.
            for (int i = 0; i < rl_banner_dian.getChildCount(); i++) {
                ImageView iv = (ImageView) rl_banner_dian.getChildAt(i);
                iv.setImageResource(i == mCurrent ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
            }
        }
    }

    public void onDestroy() {

        // mlist is the caller's list, so clear() empties it for the caller too. The adapter is
        // refreshed while the list is empty, then destroyed, and the instance is reset so
        // getInstance starts over.
        pageNumMap.clear();
        if (mlist != null) {
            mlist.clear();
        }

        if (videoViewPagerAdapter != null) {
            videoViewPagerAdapter.notifyDataSetChanged();
        }
        mlist = null;
        if (videoViewPagerAdapter != null) {
            videoViewPagerAdapter.onDestroy();
        }
        videoViewPagerAdapter = null;
        mInstance = null;
    }

    public void setVideoViewList(ArrayList<VideoItemToMany> videoViewList) {
        this.videoItemToManies = videoViewList;
    }

    /**
     * 刷新视图
     */
    public void onRefreshDianView(String action) {

        // Rebuilds the dots from scratch, mapping CoursewareDown to layout state 5, VideoDown to 6
        // and anything else to 1, which sets how far below the tiles the dots sit.
        rl_banner_dian.removeAllViews();
        onCreateDian(action.equals("CoursewareDown") ? 5 :
                action.equals("VideoDown") ? 6 : 1);

    }


}
