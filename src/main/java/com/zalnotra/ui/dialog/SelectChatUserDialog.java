/*
 * Lets the user choose a chat target from a searchable list of room members, headed by a synthetic
 * everyone entry. initData builds and sorts userList once from the room's users. currentUserList
 * is what the adapter shows, and the search watcher, filterUser and reset each rebuild it from
 * userList. Choosing an entry stores it in ChatManager, notifies the listener and dismisses, and
 * dismissing resets the search.
 */
package com.zalnotra.ui.dialog;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.ChatUserListAdapter;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectChatUserDialog extends BaseFragmentDialog implements
		BaseRecyclerViewAdapter.OnItemClickListener {

	private ImageView ivClose;
	private ImageView ivDelete;
	private EditText etSearch;
	private RecyclerView rvChatUser;
	private TextView tvEmpty;
	private ChatUserListAdapter adapter;

	/**
	 * Filtered, sorted members built by initData; it never holds the everyone entry.
	 */
	private List<RoomUser> userList;
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place; only the
	 * all-members mode starts it with the everyone entry.
	 */
	private List<RoomUser> currentUserList;
	private String filterString;
	public static final int TYPE_ALL = 1;
	public static final int TYPE_SEARCH = 2;
	private int listType;

	public interface OnUserSelectedListener {
		void onUserSelect();
	}

	private OnUserSelectedListener listener;

	public static SelectChatUserDialog newInstance() {
		Bundle args = new Bundle();
		SelectChatUserDialog fragment = new SelectChatUserDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_char_user;
	}

	@Override
	protected void resolveBundle(Bundle bundle) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		if (Tools.isPad()) {
			// Height is a fraction of the screen height and width follows at 450:520. A
			// 768-pixel-high tablet gives height 520 and width 450; a 1000-pixel phone gives 900
			// and 778 after integer division.
			layoutParams.height = ScreenScale.getScreenHeight(mContext) * 520 / 768;
		} else {
			layoutParams.height = ScreenScale.getScreenHeight(mContext) * 9 / 10;
		}
		layoutParams.width = layoutParams.height * 450 / 520;
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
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
				// Clearing the text restores the full list, adding the everyone entry only when
				// there are members, so an empty room shows the empty view.
				if (TextUtils.isEmpty(s.toString())) {
					listType = TYPE_ALL;
					ivDelete.setVisibility(View.GONE);
					currentUserList.clear();
					currentUserList.addAll(userList);
					if(!currentUserList.isEmpty()) {
						addAllUser();
					}
					refresh();
				} else {
					ivDelete.setVisibility(View.VISIBLE);
					filterUser(s.toString());
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_close) {
			dismiss();
		} else if (view.getId() == R.id.iv_chat_delete) {
			reset();
		}
	}

	@Override
	protected void initData() {
		listType = SelectChatUserDialog.TYPE_ALL;
		if (userList == null) {
			userList = new ArrayList<>();
		}
		if (currentUserList == null) {
			currentUserList = new ArrayList<>();
		}
		userList.clear();
		currentUserList.clear();
		for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
			if (!TKUserUtil.isMyself(user.getPeerId())
					&& (user.getRole() == 0 || 1 == user.getRole() || 2 == user.getRole())
					&& (!TKUserUtil.mySelf_isStudent() || 2 != user.getRole())) {
				if (StartGroupingDataUtil.myselyInGroup() && TextUtils.equals(StartGroupingDataUtil.getMyGroupId(), StartGroupingDataUtil.getUserGroupIdByProrerity(user))) {
					userList.add(user);
				} else if (TextUtils.isEmpty(StartGroupingDataUtil.getMyGroupId()) && TextUtils.isEmpty(StartGroupingDataUtil.getUserGroupIdByProrerity(user))) {
					userList.add(user);
				}
			}

		}
		Collections.sort(userList, new Comparator<RoomUser>() {
			@Override
			public int compare(RoomUser o1, RoomUser o2) {
				if (o1.getRole() == o2.getRole()) {
					// Within one role, a higher integer tkVersion sorts first; otherwise the lower
					// role sorts first, so role 0 at version 15 precedes role 2 at version 20.
					return Integer.compare(Integer.parseInt(o2.getTkVersion()), Integer.parseInt(o1.getTkVersion()));
				}
				return Integer.compare(o1.getRole(), o2.getRole());
			}
		});
		currentUserList.addAll(userList);
		addAllUser();
		// refresh calls into the adapter, so it depends on initData having created it here first.
		adapter = new ChatUserListAdapter(mContext, currentUserList, R.layout.item_chat_user);
		adapter.setOnItemClickListener(this);
		rvChatUser.setLayoutManager(new LinearLayoutManager(mContext));
		rvChatUser.setAdapter(adapter);
		refresh();
	}

	/**
	 * 将所有人集合添加到列表
	 */
	private void addAllUser() {
		RoomUser user = new RoomUser();
		user.setPeerId(RoomPubMsgToIdUtil.getInstance().getToAll());
		currentUserList.add(0, user);
	}

	@Override
	public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
		RoomUser user = currentUserList.get(position);
		if (TextUtils.equals(RoomPubMsgToIdUtil.getInstance().getToAll(), user.getPeerId())) {
			ChatManager.getInstance().setChatUser(user);
			if (listener != null) listener.onUserSelect();
			dismiss();
			return;
		}
		// Members whose tkVersion is below 15 cannot be chosen; the click is ignored and the
		// dialog stays open.
		if (Integer.parseInt(user.getTkVersion()) >= 15) {
			ChatManager.getInstance().setChatUser(user);
			if (listener != null) listener.onUserSelect();
			dismiss();
		}
	}

	/**
	 * 刷新列表
	 */
	private void refresh() {
		// An empty list hides the recycler view and skips the adapter; otherwise the mode and
		// keyword go to the adapter before redrawing.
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
	 * 筛选显示用户
	 *
	 * @param nickName keyword
	 */
	private void filterUser(String nickName) {
		listType = TYPE_SEARCH;
		filterString = nickName;
		if (currentUserList != null) {
			currentUserList.clear();
		} else {
			currentUserList = new ArrayList<>();
		}

		// Matches by case-sensitive substring of the nickname. Members without a nickname never
		// match, and results carry no everyone entry.
		for (RoomUser user : userList) {
			if (!TKUserUtil.isMyself(user.getPeerId()) && !TextUtils.isEmpty(user.getNickName()) && user.getNickName().contains(nickName)) {
				currentUserList.add(user);
			}
		}
		refresh();
	}

	/**
	 * 重置list
	 */
	private void reset() {
		listType = TYPE_ALL;
		filterString = "";
		// setText fires the text watcher, which already rebuilds the list; the clear below
		// discards that rebuild so the everyone entry is added only once.
		etSearch.setText("");
		ivDelete.setVisibility(View.GONE);
		currentUserList.clear();
		currentUserList.addAll(userList);
		addAllUser();
		refresh();
	}

	public void setListener(OnUserSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resetting before the base dismiss clears the keyword, so a reopened dialog shows the
		// full list.
		reset();
		super.onDismiss(dialog);
	}
}
