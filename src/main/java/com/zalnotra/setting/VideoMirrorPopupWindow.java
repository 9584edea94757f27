/*
 * Shows a draggable popup with three fixed video mirror modes, marks the saved mode and applies
 * the one the user taps. Callers set the root view and activity, then call showPopupWindow, which
 * rebuilds the window through initPopupWindow, sizes it by device type and places it over the
 * root. The inner adapter keeps the selected mode name as a string, redraws the check mark on
 * taps, and reports each tap to a listener. That listener saves the mode to preferences and passes
 * it to TKRoomManager. Dismissal or detaching the root clears the shared instance.
 */
package com.zalnotra.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.TKVideoMirrorMode;

import java.util.ArrayList;
import java.util.List;

public class VideoMirrorPopupWindow implements View.OnTouchListener, MovePopupwindowTouchListener.onMoveListener {
    /**
     * Volatile, so the unlocked read in getInstance sees a fully built object.
     */
    private static volatile VideoMirrorPopupWindow instance;
    private View contentView;
    private PopupWindow popupWindow;
    private Activity mActivity;
    private View mRootView;

    private RecyclerView recyclerView;
    private boolean isShow = false;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private boolean isHaiping;
    //移动popupwindow 的坐标
    private double moveX;
    private double movieY;
    private VideoMirrorAdapter adapter;
    /**
     * Reused across builds and refilled in initPopupWindow.
     */
    private ArrayList<MirrorBean> list = new ArrayList<>();

    private int offsetX;
    private int offsetY;


    //将构造器私有
    private VideoMirrorPopupWindow() {
        // Refuses construction while an instance is already stored.
        if (null != instance) {
            throw new RuntimeException("instance is exist!");
        }

    }

    //提供获取本类实例的静态方法
    public static VideoMirrorPopupWindow getInstance() {
        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an object.
        if (null == instance) {
            synchronized (VideoMirrorPopupWindow.class) {
                if (null == instance) {
                    instance = new VideoMirrorPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * 设置流程
     * 1 首先设置View rootView ,mActivity
     * 2 初始化initPopupWindow()
     */
    public void initPopupWindow() {
        // Inflated anew on each build.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_video_mirror_pop, null);

        if (null == popupWindow) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        // Made once; showPopupWindow later rebinds it to each new window.
        if (null == movePopupwindowTouchListener) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);

        contentView.findViewById(R.id.tk_iv_close).setOnClickListener(v -> {
            dismissPop();
        });
        recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);


        // Clearing first keeps the list at three entries across repeated builds instead of growing
        // to six.
        list.clear();
        // The order fixes row positions 0, 1 and 2, which the click handler uses to look up the
        // mode.
        list.add(new MirrorBean(TKVideoMirrorMode.TKVideoMirrorModeAuto, R.string.tk_only_front_facing_camera));
        list.add(new MirrorBean(TKVideoMirrorMode.TKVideoMirrorModeEnable, R.string.tk_open_video));
        list.add(new MirrorBean(TKVideoMirrorMode.TKVideoMirrorModeDisabled, R.string.tk_off));

        // The stored value is an enum name; when it is empty it becomes the Auto name, so a first
        // run marks the Auto row.
        String tk_video_mirror = SharePreferenceUtil.getString(mActivity, "tk_video_mirror", "");
        if (tk_video_mirror.equals("")) {
            tk_video_mirror = TKVideoMirrorMode.TKVideoMirrorModeAuto.name();
        }

        adapter = new VideoMirrorAdapter(mActivity, list, tk_video_mirror);
        adapter.setNeedScaleView(false);
        adapter.setOnItemClickListener((baseRecyclerViewAdapter, view, pos) -> {
            // Saves the name in the same form read above, then applies the mode. The adapter has
            // already updated its own selection before this runs.
            SharePreferenceUtil.putString(mActivity,"tk_video_mirror",list.get(pos).mirrorMode.name());
            TKRoomManager.getInstance().setLocalVideoMirrorMode((list.get(pos).mirrorMode));
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Pairs a mirror mode with the string resource id of its row title.
     */
    public class MirrorBean {
        public TKVideoMirrorMode mirrorMode;
        public int mirrorTitleRes;

        public MirrorBean(TKVideoMirrorMode mirrorMode, int mirrorTitleRes) {
            this.mirrorMode = mirrorMode;
            this.mirrorTitleRes = mirrorTitleRes;
        }
    }

    /**
     * mirrorMode holds the selected mode's enum name and is compared with each row's mode name.
     */
    public class VideoMirrorAdapter extends BaseRecyclerViewAdapter<MirrorBean> {
        private Context context;
        String mirrorMode;

        public VideoMirrorAdapter(Context context, List<MirrorBean> data, String mirrorMode) {
            super(context, data, R.layout.tk_video_mirror_item);
            this.context = context;
            this.mirrorMode = mirrorMode;
        }

        @Override
        public void onBindData(BaseRecyclerViewAdapter<MirrorBean>.RecyclerViewHolder holder, MirrorBean mirrorBean, int pos) {
            if (mirrorBean == null) {
                return;
            }
            // Holders of this list are not recycled.
            holder.setIsRecyclable(false);


            // INVISIBLE rather than GONE keeps the check mark's space, so every row has the same
            // layout.
            if (mirrorMode.equals(mirrorBean.mirrorMode.name())) {
                holder.getImageView(R.id.tk_iv_selected).setVisibility(View.VISIBLE);
            } else {
                holder.getImageView(R.id.tk_iv_selected).setVisibility(View.INVISIBLE);
            }


            holder.getTextView(R.id.tk_tv_title).setText(mirrorBean.mirrorTitleRes);
            // pos is captured at bind time. Selection is updated before the listener is called,
            // and notifyDataSetChanged then rebinds every row so the check mark moves.
            holder.RootView.setOnClickListener(view -> {
                mirrorMode = mData.get(pos).mirrorMode.name();
                mListener.onItemClick(this, view, pos);
                notifyDataSetChanged();
            });

        }


    }

    /**
     * @param rootView 蒙版放置的view
     * @param activity 当前activity
     */
    public void setViewAndActivity(View rootView, Activity activity) {
        mRootView = rootView;
        mActivity = activity;
        if (rootView != null) {
            // Acts only while rootView is still the current root, and clears the singleton only if
            // this object is still stored.
            PopupWindowTools.releaseOnDetach(rootView, () -> {
                if (rootView == mRootView) {
                    dismissPop();
                    if (instance == this) {
                        resetInstance();
                    }
                }
            });
        }
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow() {
        if (mRootView == null || mActivity == null) {
            return;
        }
        isShow = true;
        // Discards the previous window so each show builds a new one.
        contentView = null;
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        initPopupWindow();

        // Float division, then truncation: a root 1000 high gives 378 on a pad and 742 on a phone;
        // a root 768 high gives 291 or 570.
        if (Tools.isPad()) {
            popupWindow.setHeight((int) (mRootView.getMeasuredHeight() / 768f * 291));
        } else {
            popupWindow.setHeight((int) (mRootView.getMeasuredHeight() / 768f * 570));
        }


        // Integer division first: a width of 1000 gives 142*3 = 426.
        popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 3);

        // Rebinds the drag listener to the new window.
        movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
        movePopupwindowTouchListener.setView(mRootView);

        int[] location = new int[2];
        //得到rootView的坐标
        mRootView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        // Centred horizontally, with a quarter of the leftover height above. A phone root 1000
        // high with a popup 742 high leaves 258, so the top offset is 64.
        int popupWindowX = rootWidth - popupWindow.getWidth();
        int popupWindowY = rootHeight - popupWindow.getHeight();
        if (null != mActivity && !mActivity.isFinishing()) {
            popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x + popupWindowX / 2, y + popupWindowY / 4);
        }
    }


    /**
     * 重置单例
     */
    public void resetInstance() {
        // Only the static reference is cleared.
        instance = null;
    }

    public void dismissPop() {
        // Runs only while showing; a hidden window keeps the singleton.
        if (null != popupWindow && popupWindow.isShowing()) {
            resetInstance();
            popupWindow.dismiss();
        }
    }


    /**
     * 获取PopupWindow的是否显示
     */
    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    @Override
    public void onMove(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event passed to this listener.
        return true;
    }

    public void movePopupWindow(View rootView, double moveX, double movieY, boolean isHaiping) {
        this.mRootView = rootView;
        this.moveX = moveX;
        this.movieY = movieY;
        this.isHaiping = isHaiping;
        // Passes the current window and root to PopupWindowTools with the saved values.
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, moveX, movieY, isHaiping);
    }
}
