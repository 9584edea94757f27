/*
 * Shows a single shared "add to / remove from blacklist" pop over one row of a RecyclerView and
 * toggles that user's blacklist flag when it is tapped. initPop must run first: it inflates the
 * pop view, wires its touch and click handlers, and adds a scroll listener that moves the pop
 * along with its row while it is shown. showPopViewWithAnchorView adds the view to the window's
 * content host, just above the anchor row, and records the user and position for the listeners.
 * releaseView and onTouchHide take it down. The isShow flag ties these together: only while it is
 * true does scrolling reposition the pop.
 */
package com.zalnotra.viewutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

/****
 * 加入黑名单控件pop
 */

public class JoinBlackListViewUtils {
    String TAG = JoinBlackListViewUtils.class.getSimpleName();

    private static volatile JoinBlackListViewUtils mInstance = null;

    private View contentView = null;
    private RoomUser mRoomUser;
    private ListView mListView = null;
    TextView mTvJoinBlackList;
    private boolean isFirstShow = true;
    private boolean isShow = false;
    int[] anchor = new int[2];
    int[] rootViewloca = new int[2];

    //这里需要私有化构造方法，从而控制实例对象只能通过getInstance()获取
    private JoinBlackListViewUtils() {
        // Throws if an instance already exists, so getInstance stays the only way to get one.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    //通过这个方法获取uil实例，以达到控制对象唯一的效果
    public static JoinBlackListViewUtils getInstance() {
        // Double-checked locking on the volatile field: only the first caller builds the instance.
        if (mInstance == null) {
            synchronized (JoinBlackListViewUtils.class) {
                if (mInstance == null) {
                    mInstance = new JoinBlackListViewUtils();
                }
            }
        }
        return mInstance;
    }

    // 当前需要显示pop的条目
    private int currentPosition;

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isShowing() {
        return isShow;
    }

    public boolean isFirstShow() {
        return isFirstShow;
    }

    /**
     * Returns the row view for currentPosition, or null if the layout manager is not a
     * LinearLayoutManager or the row has no view. Visible rows are direct children counted from
     * the first visible one: first=3 and currentPosition=5 gives child index 2. Rows outside that
     * range are looked up by adapter position instead.
     */
    private View getViewByPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            if (currentPosition < first || currentPosition > last) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    return holder.itemView;
                }
            } else {
                int childIndex = currentPosition - first;
                return recyclerView.getChildAt(childIndex);
            }
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initPop(Context context, final RecyclerView listView) {
        // Resets both flags so a fresh init starts hidden and counts as a first show.
        isShow = false;
        isFirstShow = true;
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only while shown is the pop moved to follow its row. The row view is looked up
                // again on every scroll because the view holding that position changes as the list
                // scrolls.
                if (isShow) {
                    View view = getViewByPosition(listView);
                    if (view != null) {
                        showPopViewWithAnchorView(view, (ViewGroup) listView.getParent(), currentPosition,mRoomUser);//添加加入黑名单控件
                    }
                }
            }
        });

        // Inflated with the application context. This is why the click handler has to take the
        // toast context from the host the view is attached to.
        LayoutInflater layoutInflater = LayoutInflater.from(context.getApplicationContext());
        contentView = layoutInflater.inflate(R.layout.tk_layout_join_black_view, null);// 来自layout文件夹下的布局文件
        mTvJoinBlackList = contentView.findViewById(R.id.tv_join_black_list);
        // Consumes every touch on the pop. A press that starts outside the text button hides it.
        contentView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Tools.isInView(event, mTvJoinBlackList)) {
                    releaseView();
                }
            }
            return true;
        });
        // 点击后收起pop，并切换该用户的黑名单状态
        mTvJoinBlackList.setOnClickListener(view -> {
            // the toast needs the activity showing the pop; the pop's own views hold only the application
            Context host = contentView.getParent() != null ? ((View) contentView.getParent()).getContext() : null;
            // Taps hide the pop first, and clearing isShow stops the scroll listener from showing
            // it again.
            if (contentView.getParent() != null) {
                isShow = false;
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            if (mRoomUser != null){
                // A user with no "inblacklist" property counts as not blacklisted.
                boolean isInBlackList = false;
                Boolean isNoInBlackList = false;
                if (mRoomUser.getProperties().containsKey("inblacklist")) {
                    isInBlackList = (Boolean) mRoomUser.getProperties().get("inblacklist");
                }
                HashMap<String, Object> inBlackListParam = new HashMap<>();
                inBlackListParam.put("nickname", mRoomUser.getNickName());
                // The toast is shown only when adding a user to the blacklist, not when removing
                // one.
                if (!isInBlackList) {
                    TKToast.customToast(host,
                            view.getContext().getResources().getString(R.string.add_black_list_toast));
                }
                // Flips the flag in the local user's properties and sends the same change through
                // TKRoomManager to "__allSuperUsers", then records a statistics event. If the user
                // is already blacklisted, the flag is set to false; otherwise it is set to true.
                if (isInBlackList) {
                    inBlackListParam.put("inblacklist", isNoInBlackList);
                    mRoomUser.getProperties().put("inblacklist", isNoInBlackList);
                    TKRoomManager.getInstance().changeUserProperty(mRoomUser.getPeerId(), "__allSuperUsers", inBlackListParam);
                    TkStatisticsManager.getInstance().onEventUserListClick("click_sendmsg_authorizatio", "移除黑名单");
                } else {
                    inBlackListParam.put("inblacklist", true);
                    mRoomUser.getProperties().put("inblacklist", true);
                    TKRoomManager.getInstance().changeUserProperty(mRoomUser.getPeerId(), "__allSuperUsers", inBlackListParam);
                    TkStatisticsManager.getInstance().onEventUserListClick("click_sendmsg_authorizatio", "加入黑名单");
                }
            }
        });
    }

    /****
     * 加入黑名单控件显示
     * @param anchorView 与pop控件绑定的视图，这里是子条目控件
     * @param parent 列表的父布局，用来查找添加pop的宿主
     * @param position 条目位置信息，用来将位置信息存储
     */
    public void showPopViewWithAnchorView(@NonNull final View anchorView, @NonNull final ViewGroup parent, final int position,RoomUser mRoomUser) {
        // Returns without showing anything if any argument is null.
        if (anchorView == null || parent == null || mRoomUser == null) {
            return;
        }
        // contentView exists only after initPop, so calls made before it are ignored.
        if (contentView == null) {
            return;
        }
        // 如果已经添加到父布局中，那么移除
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // 根据黑名单状态更新文字和图标
        boolean isNoInBlackList = false;
        // The label shows the action the next tap will take: a blacklisted user gets the speak
        // text with the remove icon, and any other user gets the add text.
        if (mRoomUser.getProperties().containsKey("inblacklist")) {
            isNoInBlackList = (Boolean) mRoomUser.getProperties().get("inblacklist");
        }
        if (isNoInBlackList) {
            mTvJoinBlackList.setText(contentView.getContext().getString(R.string.speak));
            Drawable nav_up=contentView.getContext().getResources().getDrawable(R.drawable.tk_remove_black_list);
            mTvJoinBlackList.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, null, null);
        } else {
            mTvJoinBlackList.setText(contentView.getContext().getString(R.string.add_black_list));
            Drawable nav_up=contentView.getContext().getResources().getDrawable(R.drawable.tk_join_black_list);
            mTvJoinBlackList.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, null, null);
        }

        // Stored so the scroll listener and the click handler act on the row and user shown last.
        this.mRoomUser = mRoomUser;
        this.currentPosition = position;

        // 先在根布局的content中查找宿主，找不到再使用parent的父布局
        ViewGroup post = parent.getRootView().findViewById(android.R.id.content);
        if (post == null) {
            post = (ViewGroup) parent.getParent();
        }
        // 显示出来
        if (post != null) {
            // The view is added before it is measured. Measuring AT_MOST the host size gives its
            // height h, which is needed to place it above the anchor.
            post.addView(contentView);
            // 测量pop的尺寸
            contentView.measure(View.MeasureSpec.makeMeasureSpec(post.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(post.getHeight(), View.MeasureSpec.AT_MOST));
            int h = contentView.getMeasuredHeight();
            int[] loca = new int[2];
            int[] rootViewloca = new int[2];
            // Both positions are in screen coordinates, so their difference is the anchor's offset
            // inside the host.
            anchorView.getLocationOnScreen(loca);
            post.getLocationOnScreen(rootViewloca);
            // 锚点相对宿主的左侧距离
            int paddingLeft = loca[0] - rootViewloca[0];
            // 显示在锚点上方，并留出8个dp的距离
            int paddingBottom = loca[1] - rootViewloca[1] - h - KeyBoardUtil.dp2px(post.getContext(), 8);
            // paddingBottom is the top offset of the pop. For example, an anchor at screen y 500,
            // a host at y 100, h 60 and 8dp equal to 24px give 316. It is clamped to 0 so the pop
            // never starts above the host's top edge.
            if (paddingBottom < 0) {
                paddingBottom = 0;
            }
            // A RelativeLayout host places the pop through margins; any other host uses the view's
            // X/Y translation.
            if (contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                relativeLayoutParams.leftMargin = paddingLeft;
                relativeLayoutParams.topMargin = paddingBottom;
                contentView.setLayoutParams(relativeLayoutParams);
            } else {
                contentView.setX(paddingLeft);
                contentView.setY(paddingBottom);
            }
            // The flags are set only when a host was found and the view was added.
            isShow = true;
            isFirstShow = false;
        }
    }

    /**
     * Can be called at any time, even when nothing is shown.
     */
    public void releaseView() {
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        isShow = false;
    }

    /**
     * Meant to receive touch events from outside the pop, so that a touch anywhere outside the
     * attached view hides it.
     */
    public void onTouchHide(MotionEvent ev) {
        if (contentView != null) {
            if (contentView.getParent() != null) {
                if (!Tools.isInView(ev, contentView)) {
                    releaseView();
                }
            }
        }
    }
}
