/*
 * A centered modal dialog for choosing whom to chat with. initData builds userList from
 * TKRoomManager's users: it drops the local user, keeps roles 0 to 2 (without role 2 when the
 * local user is a student), and sorts the result. It then copies userList into currentUserList,
 * the list given to the adapter, with an all-users row in front. Typing in the search box filters
 * userList by nickname into currentUserList, and clearing the box or tapping delete restores the
 * full list. Picking a row stores it in ChatUtils, notifies the listener and dismisses, and each
 * dismissal resets the search.
 */
package com.zalnotra.ui.dialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.ChatUserListAdapter;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.ChatUtils;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SelectChatUserDialog extends BaseFragmentDialog implements BaseRecyclerViewAdapter.OnItemClickListener {

    private ImageView        ivClose;
    private EditText         etSearch;
    private ImageView        ivDelete;
    private RecyclerView     rvChatUser;
    private TextView         tvEmpty;
    /**
     * userList is the full filtered and sorted source and is never shown directly; currentUserList
     * is what the adapter displays and is changed in place before each refresh.
     */
    private List<RoomUser>   userList;
    private List<RoomUser>   currentUserList;
    private ChatUserListAdapter adapter;
    private String           filterString;

    /**
     * Either TYPE_ALL or TYPE_SEARCH; refresh passes it to the adapter together with filterString.
     */
    private int              listType;
    public static final int TYPE_ALL    = 1;
    public static final int TYPE_SEARCH = 2;
    private OnUserSelectedListener listener;

    public interface OnUserSelectedListener {
        void onUserSelect();
    }

    /**
     * The bundle carries no arguments, matching resolveBundle, which reads none.
     */
    public static SelectChatUserDialog newInstance() {
        Bundle                 bundle = new Bundle();
        SelectChatUserDialog fragment = new SelectChatUserDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void resolveBundle(Bundle args) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_char_user;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window             window            = getDialog().getWindow();
        WindowManager.LayoutParams wlp               = window.getAttributes();
        // Tablets get 520/768 of the screen height and phones 90%; a phone 1080 pixels high gets
        // 972.
        if (Tools.isPad(mContext)) {
            wlp.height = ScreenScale.getScreenHeight() * 520 / 768;
        } else {
            wlp.height = ScreenScale.getScreenHeight() * 9 / 10;
        }
        // Width keeps a 450:520 ratio to the height, so a height of 972 gives 972 * 450 / 520 =
        // 841.
        wlp.width = wlp.height * 450 / 520;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Back and outside touches don't close the dialog; only the close icon or a selection
        // does.
        setCancelable(false);
        getDialog().getWindow().setWindowAnimations(R.style.tk_dialog_open);
    }

    @Override
    protected void initView(View view) {
        ScreenScale.scaleView(view, SendRedPacketsDialog.class.getName());
        ivClose = view.findViewById(R.id.iv_close);
        etSearch = view.findViewById(R.id.et_chat_user);
        ivDelete = view.findViewById(R.id.iv_chat_delete);
        rvChatUser = view.findViewById(R.id.rv_chat_user);
        tvEmpty = view.findViewById(R.id.tv_empty);

        ivClose.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        // The delete icon stays hidden until the search box has text.
        ivDelete.setVisibility(View.GONE);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text resets the list only while the dialog is visible. When it isn't, as
                // with the setText in reset during dismissal, empty text falls to filterUser(""),
                // and reset's later steps then restore the list and hide the icon.
                if (TextUtils.isEmpty(s.toString()) && isVisible()) {
                    listType = TYPE_ALL;
                    ivDelete.setVisibility(View.GONE);
                    currentUserList.clear();
                    currentUserList.addAll(userList);
                    if (!currentUserList.isEmpty()) addAllUser();
                    refresh();
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    filterUser(s.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.iv_chat_delete) {
            reset();
        }
    }

    @Override
    protected void initData() {
        // Lists are allocated once and cleared on every call, so running initData again doesn't
        // duplicate users.
        listType = TYPE_ALL;
        if (userList == null) {
            userList = new ArrayList<>();
        }
        if (currentUserList == null) {
            currentUserList = new ArrayList<>();
        }
        userList.clear();
        currentUserList.clear();

        Map<String, RoomUser> allusers = TKRoomManager.getInstance().getUsers();
        for (RoomUser user : allusers.values()) {
            // 过滤掉自己
            if (TKUserUtil.isMyself(user.getPeerId())) {
                continue;
            }
            // Users with any role other than 0, 1 or 2 are left out.
            if (0 == user.getRole() || 1 == user.getRole() || 2 == user.getRole()) {
                // 自己是学生时过滤掉角色为2的用户
                if (TKUserUtil.mySelf_isStudent() && 2 == user.getRole()) {
                    continue;
                }
                userList.add(user);
            }
        }
        // Sorts by ascending role and, within the same role, by descending numeric tkVersion; for
        // two role-2 users with versions "15" and "12", the "15" user comes first.
        Collections.sort(userList, new Comparator<RoomUser>() {
            @Override
            public int compare(RoomUser o1, RoomUser o2) {
                if (o1.getRole() == o2.getRole()) {
                    return Integer.compare(Integer.parseInt(o2.getTkVersion()), Integer.parseInt(o1.getTkVersion()));
                } else {
                    return Integer.compare(o1.getRole(), o2.getRole());
                }
            }
        });
        currentUserList.addAll(userList);
        // The all-users row is added only when there is at least one user, so an empty room shows
        // the empty view instead.
        if (!currentUserList.isEmpty()) addAllUser();
        adapter = new ChatUserListAdapter(mContext, currentUserList, R.layout.item_chat_user);
        adapter.setOnItemClickListener(this);
        rvChatUser.setLayoutManager(new LinearLayoutManager(mContext));
        rvChatUser.setAdapter(adapter);
        refresh();
    }

    /**
     * Builds a blank RoomUser whose peer id comes from getToAll and places it at index 0.
     */
    private void addAllUser() {
        RoomUser allUser = new RoomUser();
        allUser.setPeerId(RoomPubMsgToIdUtil.getInstance().getToAll());
        currentUserList.add(0, allUser);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
        // Position indexes currentUserList, which starts with the all-users row only in TYPE_ALL
        // mode.
        RoomUser user = currentUserList.get(position);
        // 选中全体用户
        if (TextUtils.equals("__all", user.getPeerId())) {
            ChatUtils.getInstance().setChatUser(user);
            if(listener != null){
                listener.onUserSelect();
            }
            dismiss();
        } else {
            // 仅可选择版本号不低于15的用户
            if (Integer.parseInt(user.getTkVersion()) >= 15) {
                ChatUtils.getInstance().setChatUser(user);
                if(listener != null){
                    listener.onUserSelect();
                }
                dismiss();
            }
        }

    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // When the list is empty, only the views are swapped; the adapter is not notified.
        if (currentUserList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            rvChatUser.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            rvChatUser.setVisibility(View.VISIBLE);
            adapter.setListType(listType, filterString);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matching is a case-sensitive substring test, so "an" matches "Dana" but not "ANNA"; users
     * with no nickname never match, and no all-users row is added.
     */
    private void filterUser(String nickName) {
        listType = TYPE_SEARCH;
        filterString = nickName;
        currentUserList.clear();
        for (RoomUser user : userList) {
            if (TKUserUtil.isMyself(user.getPeerId())) {
                continue;
            }
            if (!TextUtils.isEmpty(user.getNickName()) && user.getNickName().contains(nickName)) {
                currentUserList.add(user);
            }
        }
        refresh();
    }

    /**
     * Clears the search and rebuilds currentUserList from userList with the all-users row in
     * front.
     */
    private void reset() {
        listType = TYPE_ALL;
        filterString = "";
        etSearch.setText("");
        ivDelete.setVisibility(View.GONE);
        currentUserList.clear();
        currentUserList.addAll(userList);
        if (!currentUserList.isEmpty()) addAllUser();
        refresh();
    }

    /**
     * The listener may stay null; every call to it is null-checked.
     */
    public void setListener(OnUserSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets on every dismissal so the next showing starts with an empty search and the full
        // list.
        super.onDismiss(dialog);
        reset();
    }

}
