/*
 * A non-modal side panel pinned to the bottom-right of the screen that lists the room members held
 * in RoomSession.memberList. getInstance hands out one shared dialog, and onDestroy clears it.
 * onCreateView inflates and wires the views. Tapping a row's more icon lays a
 * LiveUserMoreLayoutView over the dialog window, bound to that row's member. onActivityCreated
 * then sizes and places the window, which only exists once the dialog has been created.
 */
package com.zalnotra.ui.dialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Constant;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.LiveUserListAdapter;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.view.LiveUserMoreLayoutView;
import com.zalnotra.utils.TKUserUtil;

/**
 * Implements OnLoadMoreListener so the refresh layout's load-more callback comes back to this
 * dialog.
 */
public class LiveUserListDialog extends DialogFragment implements OnLoadMoreListener {


    // 用户列表、成员列表控件
    private TextView tvTitle;
    private EditText etSearchUser;
    private ImageView ivClearSearch;
    private TextView tvSearch;
    private SmartRefreshLayout srlUserList;
    private RecyclerView rvUserList;
    private LiveUserListAdapter userListAdapter;
    /**
     * Overlay panel built on the first more-icon tap and then reused by toggling its visibility.
     */
    private LiveUserMoreLayoutView moreLayoutView;

    /**
     * Double-checked locking creates the single shared instance once; the field is volatile so
     * other threads see it only when fully built.
     */
    public static LiveUserListDialog getInstance() {
        if (mInstance == null) {
            synchronized (LiveUserListDialog.class) {
                if (mInstance == null) {
                    mInstance = new LiveUserListDialog();
                }
            }
        }
        return mInstance;
    }

    private static volatile LiveUserListDialog mInstance;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only when the shared dialog itself is destroyed, so
        // destroying any other instance leaves it in place.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public LiveUserListDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_fragment_live_user_list_dialog, container, false);
        ScreenScale.scaleView(view, LiveUserListDialog.class.getName());

        tvTitle = view.findViewById(R.id.tv_userlists);
        etSearchUser = view.findViewById(R.id.tk_et_userlist);
        ivClearSearch = view.findViewById(R.id.tk_iv_userlist_clear_search);
        tvSearch = view.findViewById(R.id.tv_userlist_search_commit);
        srlUserList = view.findViewById(R.id.tk_srl_user_list);
        rvUserList = view.findViewById(R.id.tk_rv_user_list);
        rvUserList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reset on each view rebuild so the next more-icon tap adds a fresh overlay to the current
        // dialog window instead of just making an old one visible.
        moreLayoutView = null;
        // 为成员列表和用户列表使用不同的布局
        userListAdapter = new LiveUserListAdapter(getActivity(), RoomSession.memberList, R.layout.tk_layout_live_user_item);
        // 设置用户列表item布局
        userListAdapter.setmLayoutIds(R.layout.tk_layout_live_user_type_item);
        // Only clicks on the more icon are handled; clicks on any other view in the row are
        // ignored.
        userListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                if (v.getId() == R.id.iv_student_more) {
                    // 右侧列表的item更多按钮
                    if (moreLayoutView == null) {
                        // The first tap adds the overlay at full size on top of the dialog
                        // content, so there is one overlay per view lifetime.
                        Window window = getDialog().getWindow();
                        moreLayoutView = new LiveUserMoreLayoutView(getActivity());
                        window.addContentView(moreLayoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        moreLayoutView.setVisibility(View.VISIBLE);
                    }

                    // The panel gets the member of the row that was tapped.
                    moreLayoutView.setUser(RoomSession.memberList.get(position));
                }
            }
        });
        srlUserList.setOnLoadMoreListener(this);
        return view;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Window attributes are set here because getDialog() and its window exist only after the
        // dialog has been created.
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        // A dim amount of zero leaves the activity behind the panel undarkened.
        wlp.dimAmount = 0f;

        // Width is 442/1024 of the screen width, with multiplication before integer division; a
        // 2048-pixel-wide screen gives 2048 * 442 / 1024 = 884.
        wlp.width = ScreenScale.getScreenWidth() * 442 / 1024;
        // Combined with bottom gravity, this height makes the panel's top edge meet the bottom of
        // the toolbar.
        wlp.height = (ScreenScale.getScreenHeight() - Constant.toolBarHeight);
        // Not touch-modal, so touches outside the panel go to the windows behind it.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        window.setAttributes(wlp);
    }

}
