/*
 * Drives a slide-in classroom member panel. It inflates the panel once, fills a MemberListAdapter
 * from the shared RoomSession.memberList plus bound users who are offline, and lets the user
 * search by nickname or switch to a blacklist tab. Tapping "more" on a row opens a detail sheet
 * for one RoomUser. The sheet's buttons (step up/down, camera, upload, screen share, chat
 * blacklist, evict, add or remove a gift) send property or state changes through TKRoomManager and
 * DoubleShotUtils, then redraw their own icon and label through the *Operation methods. memberList
 * is the one list object handed to the adapter, so every refresh clears and refills it in place.
 * showMemberListPopupWindow must run first, because the view fields stay null until then.
 */
package com.zalnotra.viewutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.BlackListAdapter;
import com.zalnotra.adapter.MemberListAdapter;
import com.zalnotra.entity.Trophy;
import com.zalnotra.interfaces.OnMultiClickListener;
import com.zalnotra.interfaces.OnVideoClickCallbackListener;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.SoftKeyBoardListener;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.MaxVideoUtil;
import com.zalnotra.utils.MemberRaiseHandutil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.weplayer.util.TkEduGifManager;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the panel header controls and as the adapter's "more" listener,
 * so every per-row action comes back through clickListener into initStudentMessage for that one
 * user.
 */
public class MemberListPopupWindowUtils implements View.OnClickListener, MemberListAdapter.MoreClickListener {

    private View viewLineDelgif;
    private View viewLineAddgif;

    private Activity activity;
    /**
     * Rewritten on every touch the popup sees, from Tools.isInView against the anchor view passed
     * to showMemberListPopupWindow; starts true before any touch arrives.
     */
    boolean isInView = true;
    private ListView lv_student_name_data;
    View contentView = null;
    /**
     * Backing list shared with memberListAdapter from the constructor onward. It holds the session
     * users in MemberRaiseHandutil order, followed by offline bound users where the room type
     * loads them. Refreshes clear and refill it rather than replace it, so the adapter keeps
     * pointing at the same object.
     */
    private ArrayList<RoomUser> memberList = new ArrayList<>();
    /**
     * Bound users who are not in RoomSession.memberList. It is rebuilt by getBindListWithCheckRoom
     * and requestBindUserList, and updateMemberList moves single users in or out as they go
     * offline or come back.
     */
    private ArrayList<RoomUser> notOnlineMemberList = new ArrayList<>();
    private RelativeLayout parentView;
    private LinearLayout memberListView;
    private View memberListViewView;
    private TextView memberListSearchTv;
    private EditText memberListSearchEt;
    private ConstraintLayout memberListNone;
    private ConstraintLayout memberListLv;
    private ConstraintLayout memberListSearchCl;
    private TextView memberListCancelTv;
    private TextView memberTvStudentName;
    private TextView memberTvStudentEquipment;
    private TextView memberTvStudentStepDown;
    private TextView memberTvStudentCloseVideo;
    private TextView memberTvStudentUpFile;
    private TextView memberTvStudentShare;
    private TextView memberTvStudentSpeak;

    private View viewLineSpeak;
    private TextView memberTvStudentBlacList;
    private TextView memberTvStudentOutRoom;
    private TextView tvAddGiftNumber;
    private TextView tvDelGiftNumber;
    private View viewLineShare;
    private View viewLineBlackList;
    private View viewLineUpFile;
    private View viewLineStepDown;
    private View viewLineVideo;
    private TextView tv_black_list;
    private TextView tv_view;
    private PopupWindow popupWindowMemberList;
    /**
     * Screen height read on the first show; the popup is always built with this height, whatever
     * height the caller passes.
     */
    private int layoutHeight = 0;
    /**
     * Users bound to the room, loaded from room properties or from the server. It stays null until
     * loaded, and a null or empty value makes getMemberList trigger another load.
     */
    private ArrayList<RoomUser> bindMemberList;
    private CloseMemberListWindow popup_click;
    private MemberListAdapter memberListAdapter;
    /**
     * Reused result buffer for nickname search. getMemberList(key) clears and returns this same
     * instance, so after a search the adapter's userList aliases it until cancel puts memberList
     * back.
     */
    private ArrayList<RoomUser> arrayList;
    private TextView tv_popup_title;
    /**
     * Scratch drawable shared by videoOperation; each call reassigns it before use, so no value
     * carries over between calls.
     */
    private Drawable drawable_2;
    /**
     * Created on the constructing thread's looper. It re-posts the gift runnables once a second
     * while a gift button is held.
     */
    private Handler giftHandler = new Handler();
    private OnVideoClickCallbackListener onCallbackListener;
    /**
     * Replaced on each press of the add-gift button; ACTION_UP removes whichever instance is
     * current.
     */
    private Runnable addGiftRunnable;
    /**
     * Replaced on each press of the remove-gift button; it is also removed by addOrDelGift once
     * the count reaches zero.
     */
    private Runnable delGiftRunnable;
    private RecyclerView memberBlackListRv;
    private BlackListAdapter blackListAdapter;

    /**
     * flagng is passed to the adapter unchanged. The adapter gets the memberList object itself,
     * which is why later refreshes mutate that list instead of assigning a new one.
     */
    public MemberListPopupWindowUtils(Activity activity, boolean flagng, OnVideoClickCallbackListener onCallbackListener) {
        this.activity = activity;
        memberList.clear();
        this.onCallbackListener = onCallbackListener;
        memberListAdapter = new MemberListAdapter(activity, memberList, this, flagng);
    }


    /**
     * 刷新用户列表数据
     */
    public void notifyMemberListAdapter() {
        // With no session members, an open detail sheet is hidden before the rebuild. Before the
        // first show memberListView is still null, so only the rebuild runs.
        if (memberListView != null) {
            if (RoomSession.memberList.isEmpty()) {
                if (memberListView.getVisibility() == View.VISIBLE) {
                    memberListView.setVisibility(View.GONE);
                }
            }
        }
        getMemberList();
    }

    /**
     * Merges a page of big-room users into memberList. Incoming users whose peerId already appears
     * in memberList are collected into item, removed from the incoming list, and removed from
     * memberList through RoomUser.equals. Whatever remains is appended. Example: memberList [A, B]
     * and incoming [B2, C], where B2 shares B's peerId, gives item [B2] and list [C], so C is
     * appended. B is dropped only if RoomUser.equals matches B2 to B.
     */
    public void setBigRoomUserList(ArrayList<RoomUser> list) {
        ArrayList<RoomUser> item = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < memberList.size(); j++) {
                if (list.get(i).getPeerId().equals(memberList.get(j).getPeerId())) {
                    item.add(list.get(i));
                }
            }
        }
        // The incoming list is modified here, so the caller's list loses the duplicates too.
        list.removeAll(item);
        memberList.removeAll(item);
        this.memberList.addAll(list);
        memberListAdapter.setUserList(memberList);
        memberListAdapter.notifyDataSetChanged();
        // The title count follows memberList.size(), which includes any offline users appended
        // earlier.
        setUserListNumber();
    }

    public void setPopupWindowClick(CloseMemberListWindow popup_click) {
        this.popup_click = popup_click;
    }

    /**
     * The first call inflates and wires everything, then shows the panel at END|TOP. Later calls
     * reuse the same popup, hand memberList back to the adapter (undoing any search aliasing) and
     * show it at END|BOTTOM. Only width is used for sizing; the height comes from layoutHeight.
     */
    public void showMemberListPopupWindow(View parent, View view, int width, int height) {
        if (popupWindowMemberList != null) {
            popupWindowMemberList.setFocusable(true);
            memberListAdapter.setUserList(memberList);
            memberListAdapter.notifyDataSetChanged();
            popupWindowMemberList.showAtLocation(parent, Gravity.END | Gravity.BOTTOM, 0, 0);
        } else {
            layoutHeight = ScreenScale.getScreenHeight(activity);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(
                    R.layout.tk_layout_member_list_popupwindow, null);
            // Scales the inflated tree for the current screen before any child is looked up or
            // measured.
            ScreenScale.scaleView(contentView, "MemberListAdapter");
            tv_popup_title = contentView
                    .findViewById(R.id.tv_popup_title);
            tv_black_list = contentView
                    .findViewById(R.id.tv_black_list);
            tv_view = contentView
                    .findViewById(R.id.tv_view);
            memberBlackListRv = contentView
                    .findViewById(R.id.member_black_list_rv);

            lv_student_name_data = contentView
                    .findViewById(R.id.lv_student_name_data);
            memberListView = contentView.findViewById(R.id.member_list_view);
            parentView = contentView.findViewById(R.id.parent_view);
            memberListViewView = contentView.findViewById(R.id.member_list_view_view);
            memberListSearchTv = contentView.findViewById(R.id.member_list_search_tv);
            memberListCancelTv = contentView.findViewById(R.id.member_list_cancel_tv);
            memberListSearchEt = contentView.findViewById(R.id.member_list_search_et);
            memberListSearchCl = contentView.findViewById(R.id.member_list_search_cl);
            memberListNone = contentView.findViewById(R.id.member_list_none);

            memberTvStudentName = contentView.findViewById(R.id.member_tv_student_name);
            memberTvStudentEquipment = contentView.findViewById(R.id.member_tv_student_equipment);
            memberTvStudentStepDown = contentView.findViewById(R.id.tv_student_step_down);
            memberTvStudentCloseVideo = contentView.findViewById(R.id.tv_student_close_video);
            memberTvStudentUpFile = contentView.findViewById(R.id.tv_student_up_file);
            memberTvStudentShare = contentView.findViewById(R.id.tv_student_share);
            memberTvStudentSpeak = contentView.findViewById(R.id.tv_student_speak);
            memberTvStudentBlacList = contentView.findViewById(R.id.tv_student_blaclist);
            memberTvStudentOutRoom = contentView.findViewById(R.id.tv_student_out_room);
            tvAddGiftNumber = contentView.findViewById(R.id.tvAddGiftNumber);
            tvDelGiftNumber = contentView.findViewById(R.id.tvDelGiftNumber);
            viewLineShare = contentView.findViewById(R.id.view_line_share);
            viewLineBlackList = contentView.findViewById(R.id.view_line_black_list);
            viewLineSpeak = contentView.findViewById(R.id.view_line_speak);
            viewLineDelgif = contentView.findViewById(R.id.view_line_delgif);
            viewLineAddgif = contentView.findViewById(R.id.view_line_addgif);
            viewLineUpFile = contentView.findViewById(R.id.view_line_up_file);
            viewLineStepDown = contentView.findViewById(R.id.view_line_step_down);
            viewLineVideo = contentView.findViewById(R.id.view_line_video);
            memberListLv = contentView.findViewById(R.id.member_list_lv);
            contentView.findViewById(R.id.iv_popup_close).setOnClickListener(this);

            // The search bar is made visible first because setShow below may hide it again for
            // room type 0.
            memberListSearchCl.setVisibility(View.VISIBLE);

            // Must come after tv_popup_title and tv_black_list are found, because it writes both
            // header counts; with 0 the blacklist tab shows ChatManager's current blacklist size
            // unchanged.
            setTitleNumber(0);

            // setShow touches the detail-sheet buttons, so it depends on every findViewById above
            // having run.
            setShow();

            popupWindowMemberList = new PopupWindow(width,
                    layoutHeight);
            // INPUT_METHOD_NEEDED together with SOFT_INPUT_ADJUST_RESIZE lets the search EditText
            // open the soft keyboard and resize the popup to make room for it.
            popupWindowMemberList.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindowMemberList.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 设置PopupWindow的View
            popupWindowMemberList.setContentView(contentView);
            // The adapter is attached before getMemberList fills memberList, so its
            // notifyDataSetChanged redraws the now-bound ListView.
            lv_student_name_data.setAdapter(memberListAdapter);
            getMemberList();
            // 设置背景
            popupWindowMemberList.setBackgroundDrawable(new BitmapDrawable());
            popupWindowMemberList.setFocusable(false);
            popupWindowMemberList.setOutsideTouchable(true);

            // Tapping the dim overlay behind the detail sheet closes both the overlay and the
            // sheet, leaving the list itself open.
            memberListViewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    memberListViewView.setVisibility(View.GONE);
                    memberListView.setVisibility(View.GONE);
                }
            });
            // 弹窗关闭时通知外部
            popupWindowMemberList.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (popup_click != null)
                        popup_click.close_member_list_window();
                }
            });
            // 记录触摸位置是否在 view 内
            popupWindowMemberList.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isInView = Tools.isInView(event, view);
                    return false;
                }
            });

            memberListSearchTv.setOnClickListener(this);
            memberListCancelTv.setOnClickListener(this);
            tv_popup_title.setOnClickListener(this);
            tv_black_list.setOnClickListener(this);

            popupWindowMemberList.setAnimationStyle(R.style.three_popup_animation);
            // Focus is switched on just before showing so the search field can take keyboard
            // input.
            popupWindowMemberList.setFocusable(true);
            popupWindowMemberList.showAtLocation(parent, Gravity.END | Gravity.TOP, 0, 0);

        }


    }

    /**
     * 关闭弹窗并隐藏详情
     */
    public void dismissPopupWindow() {
        // Also hides the overlay and detail sheet, so the next show opens on the plain list.
        if (popupWindowMemberList != null) {
            popupWindowMemberList.dismiss();
            memberListViewView.setVisibility(View.GONE);
            memberListView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing() {
        // Reports false until the popup has been built by the first showMemberListPopupWindow.
        if (popupWindowMemberList != null) {
            return popupWindowMemberList.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 设置顶部显示样式
     */
    private void setShow() {
        if (RoomControler.isShowImList()) {
            tv_black_list.setVisibility(View.VISIBLE);
            tv_view.setVisibility(View.VISIBLE);
            if (RoomInfo.getInstance().getRoomType() == 0) {
                memberListSearchCl.setVisibility(View.GONE);
                memberTvStudentSpeak.setVisibility(View.GONE);
                viewLineSpeak.setVisibility(View.GONE);
                memberTvStudentBlacList.setVisibility(View.GONE);
                viewLineBlackList.setVisibility(View.GONE);
                tv_black_list.setVisibility(View.GONE);
                tv_view.setVisibility(View.GONE);
            } else {
                memberListSearchCl.setVisibility(View.VISIBLE);
                memberTvStudentSpeak.setVisibility(View.GONE);
                viewLineSpeak.setVisibility(View.GONE);
                memberTvStudentBlacList.setVisibility(View.VISIBLE);
                viewLineBlackList.setVisibility(View.VISIBLE);
            }
            memberTvStudentStepDown.setVisibility(View.VISIBLE);
            viewLineStepDown.setVisibility(View.VISIBLE);
            memberTvStudentShare.setVisibility(View.VISIBLE);
            viewLineShare.setVisibility(View.VISIBLE);
            memberTvStudentUpFile.setVisibility(View.VISIBLE);
            viewLineUpFile.setVisibility(View.VISIBLE);
            memberTvStudentCloseVideo.setVisibility(View.VISIBLE);
            viewLineVideo.setVisibility(View.VISIBLE);
        } else {
            // One disabled icon is shared by whichever button the branch below uses. Bounds are
            // set from its minimum size because setCompoundDrawables draws with the drawable's own
            // bounds.
            Drawable disable_drawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
            disable_drawable.setBounds(0, 0, disable_drawable.getMinimumWidth(), disable_drawable.getMinimumHeight());
            // The null check comes after activity has already been used above, so it only narrows
            // which branch runs, not whether the method can run.
            if (activity != null && activity instanceof OneToOneActivity) {
                memberTvStudentSpeak.setCompoundDrawables(disable_drawable, null, null, null);
                memberTvStudentSpeak.setCompoundDrawablePadding(10);
                memberTvStudentSpeak.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                memberTvStudentSpeak.setText(activity.getResources().getString(R.string.forbidden_words));
                memberTvStudentSpeak.setEnabled(false);
                memberTvStudentBlacList.setVisibility(View.GONE);
            } else {
                memberTvStudentSpeak.setVisibility(View.GONE);
                memberTvStudentBlacList.setCompoundDrawables(disable_drawable, null, null, null);
                memberTvStudentBlacList.setCompoundDrawablePadding(10);
                memberTvStudentBlacList.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                memberTvStudentBlacList.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
                memberTvStudentBlacList.setEnabled(false);
            }
            viewLineBlackList.setVisibility(View.GONE);
            tv_black_list.setVisibility(View.GONE);
            tv_view.setVisibility(View.GONE);
        }
        // Checked last so it overrides the visibility set by either branch above.
        if (TKUserUtil.mySelf_isParent()) {
            tv_black_list.setVisibility(View.GONE);
            tv_view.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题数量
     */
    public void setTitleNumber(int number) {
        setUserListNumber();
        if (tv_black_list != null && tv_view != null) {
            if (!TKUserUtil.mySelf_isParent()) {
                boolean showImlist = RoomControler.isShowImList();
                if (showImlist) {
                    tv_black_list.setVisibility(View.VISIBLE);
                    tv_view.setVisibility(View.VISIBLE);
                } else {
                    tv_black_list.setVisibility(View.VISIBLE);
                    tv_view.setVisibility(View.VISIBLE);
                }
                // The delta is applied to the size read now, not stored, so the next call with 0
                // shows only what ChatManager itself reports.
                int tvNum = ChatManager.getInstance().getBlackListSize() + number;
                tv_black_list.setText(activity.getString(R.string.black_list) + "（" + tvNum + "）");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon dismisses the popup and also calls the owner's close callback directly.
        if (v.getId() == R.id.iv_popup_close) {
            if (popupWindowMemberList != null) {
                popupWindowMemberList.dismiss();
                if (popup_click != null)
                    popup_click.close_member_list_window();
            }
        } else if (v.getId() == R.id.member_list_search_tv) {
            // Filters by the trimmed text. The adapter keeps the key and its userList is pointed
            // at the search buffer, so later getMemberList refreshes stay skipped while a key is
            // set.
            String key = memberListSearchEt.getText().toString().trim();
            memberListAdapter.setSearchKey(key);
            memberListAdapter.userList = this.getMemberList(key);
            if (memberListAdapter != null) {
                memberListAdapter.notifyDataSetChanged();
            }
            // In big rooms the periodic numberTimer is cancelled while a search result is shown;
            // the cancel button restarts fetching through getBigRoomUnmberAndUsers.
            if (RoomSession._bigroom) {
                //取消定时器
                if (RoomOperation.numberTimer != null) {
                    RoomOperation.numberTimer.cancel();
                    RoomOperation.numberTimer = null;
                }
            }
            // An empty result swaps the list for the "none" placeholder; a null userList falls
            // through to showing the list.
            if (memberListAdapter.userList != null && memberListAdapter.userList.size() == 0) {
                memberListLv.setVisibility(View.GONE);
                memberListNone.setVisibility(View.VISIBLE);
            } else {
                memberListLv.setVisibility(View.VISIBLE);
                memberListNone.setVisibility(View.GONE);
            }
            // The keyboard is hidden only if it is actually showing.
            if (SoftKeyBoardListener.isSoftShowing(activity)) {
                KeyBoardUtil.hideKeyBoard(activity, memberListSearchEt);
            }
        } else if (v.getId() == R.id.member_list_cancel_tv) {
            // Puts the adapter back on memberList and clears the key, which re-enables the refresh
            // in getMemberList; big rooms also request user data again.
            memberListAdapter.userList = this.memberList;
            memberListAdapter.setSearchKey("");
            memberListSearchEt.setText("");
            if (memberListAdapter != null) {
                memberListAdapter.notifyDataSetChanged();
            }
            if (RoomSession._bigroom) {
                RoomOperation.getInstance().getBigRoomUnmberAndUsers(activity);
            }
            memberListLv.setVisibility(View.VISIBLE);
            memberListNone.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_popup_title) {
            tv_popup_title.setTextColor(activity.getResources().getColor(R.color.white));
            tv_black_list.setTextColor(activity.getResources().getColor(R.color.color_80ffffff));
            memberBlackListRv.setVisibility(View.GONE);
            memberListLv.setVisibility(View.VISIBLE);
            memberListSearchCl.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tv_black_list) {
            tv_popup_title.setTextColor(activity.getResources().getColor(R.color.color_80ffffff));
            tv_black_list.setTextColor(activity.getResources().getColor(R.color.white));
            memberBlackListRv.setVisibility(View.VISIBLE);
            memberListLv.setVisibility(View.GONE);
            memberListNone.setVisibility(View.GONE);
            memberListSearchCl.setVisibility(View.GONE);
            initBlackListData();
        }
    }

    /**
     * Builds a fresh adapter and vertical layout manager on every tab switch, so the RecyclerView
     * always shows ChatManager's list as it is now. tv_black_list is handed to the adapter as
     * well.
     */
    private void initBlackListData() {
        blackListAdapter = new BlackListAdapter(activity, ChatManager.getInstance().getBlackList(), R.layout.tk_layout_black_list_item, tv_black_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        memberBlackListRv.setLayoutManager(layoutManager);
        memberBlackListRv.setAdapter(blackListAdapter);
    }

    /**
     * Case-sensitive substring match on nickname via String.contains. An empty key matches every
     * user. Example: key "an" matches "Dan" but not "ANNA". Always returns the same buffer
     * instance, cleared first.
     */
    private ArrayList<RoomUser> getMemberList(String key) {
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        } else {
            arrayList.clear();
        }
        for (int i = 0; i < memberList.size(); i++) {
            RoomUser user = memberList.get(i);
            if (user.getNickName().contains(key)) {
                arrayList.add(user);
            }
        }

        return arrayList;
    }

    //成员列表点击更多时调用，显示该成员的操作项
    @Override
    public void clickListener(View v, RoomUser roomUser) {
        memberListViewView.setVisibility(View.VISIBLE);
        memberListView.setVisibility(View.VISIBLE);
        initStudentMessage(roomUser);
    }

    @SuppressLint("SetTextI18n")
    private void initStudentMessage(RoomUser roomUser) {
        // Users passing versionTip with "3" get upload and share enabled unless they hold
        // totalauthority. Others get a long toast and have both disabled.
        if (VersionJudgeUtil.versionTip(roomUser, "3")) {
            if (getSpeakerAndRoomControler(roomUser)) {
                memberTvStudentUpFile.setEnabled(false);
                memberTvStudentShare.setEnabled(false);
            } else {
                memberTvStudentUpFile.setEnabled(true);
                memberTvStudentShare.setEnabled(true);
            }
        } else {
            TKToast.showToast(activity, R.string.old_version_more_tip, Toast.LENGTH_LONG);
            memberTvStudentUpFile.setEnabled(false);
            memberTvStudentShare.setEnabled(false);
        }
        memberTvStudentName.setText(roomUser.getNickName());
        // When devicetype is absent or null, the equipment label keeps whatever the previously
        // opened user left there.
        if (roomUser.getProperties().containsKey("devicetype")) {
            if (roomUser.getProperties().get("devicetype") != null)
                memberTvStudentEquipment.setText(String.valueOf(roomUser.getProperties().get("devicetype")));
        }
        initDelGiftView(roomUser);
        initAddGiftView(roomUser);
        // stepdown 下台
        memberTvStudentStepDown.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (RoomSession.isClassBegin) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_026");
                    // Refreshes publish states first so MaxVideoUtil counts against current data.
                    RoomSession.getInstance().getUserPublishStateList();
                    boolean isAchieveMaxVideo = MaxVideoUtil.isAchieveMaxVideo(roomUser);
                    // The limit only blocks users not yet publishing (state below 1); stepping
                    // someone down is never blocked by it.
                    if (isAchieveMaxVideo && (roomUser.getPublishState() < 1)) {
                        TKToast.showToast(activity, R.string.member_overload, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (roomUser.getRole() != 1 || RoomControler.isShowAssistantAV()) {
                        if (roomUser.getPublishState() == 0
                                && roomUser.getProperties().containsKey("isInBackGround")
                                && Tools.isTure(roomUser.getProperties().get("isInBackGround"))) {
                            TKToast.showToast(activity, roomUser.getNickName() + activity.getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
                            return;
                        }
                        if (roomUser.getPublishState() >= 1) {
                            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
                            TkStatisticsManager.getInstance().onEventUserListClick("click_video_updownfloor", "下台");
                            if (roomUser.getRole() == 2) {
                                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
                            }
                            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                        } else {
                            //上台状态
                            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(),
                                    (Tools.isTure(roomUser.getProperties().get("tk_disablevideo"))
                                            || RoomSession.isOnlyAudioRoom || RoomControler.isClosecamera()) ? 1 : 3);
                            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                            TkStatisticsManager.getInstance().onEventUserListClick("click_video_updownfloor", "上台");
                        }
                        // false redraws for the state just requested, because roomUser still holds
                        // the old state. Example: a user at state 2 pushed to 0 still reads state
                        // 2 here, and with memberInput false stepDownOperation labels the button
                        // step_up.
                        stepDownOperation(roomUser, false);
                        videoOperation(roomUser, false);
                    }
                }
            }
        });

        // Cycles the camera state. Audio-only rooms do nothing. At the video limit a
        // non-publishing user is refused, and a user without a video device gets a one-time toast.
        // A non-empty videoError shows a device-problem toast. Then states 0 and 4 go through
        // openVideoPush with 2, state 1 with 3, state 2 is pushed to 4 and state 3 to 1.
        memberTvStudentCloseVideo.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (RoomSession.isOnlyAudioRoom) {
                    return;
                }
                AliYunBuryingPoint.BuryingPointEvent("android_tool_028");
                RoomSession.getInstance().getUserPublishStateList();
                boolean isAchieveMaxVideo = MaxVideoUtil.isAchieveMaxVideo(roomUser);
                if (isAchieveMaxVideo && roomUser.getPublishState() < 1) {
                    TKToast.showToast(activity, R.string.member_overload, Toast.LENGTH_SHORT);
                    return;
                }
                if (roomUser != null && !roomUser.isHasVideo()) {
                    TKToast.customToastOnce(activity, activity.getString(R.string.tk_device_have_no_permissions));
                    return;
                }
                if (roomUser != null && roomUser.getProperties().containsKey("videoError")) {
                    if (roomUser.getProperties().get("videoError") != null) {
                        String errorlabel = (String) roomUser.getProperties().get("videoError");
                        if (StringUtils.isNotEmpty(errorlabel)) {
                            // When the error text contains "&", only the part after the last
                            // underscore is shown. Example: "x&y_z" becomes "z".
                            if (errorlabel.contains("&")) {
                                String[] error = errorlabel.split("_");
                                errorlabel = error[error.length - 1];
                            }
                        } else {
                            errorlabel = "";
                        }
                        if (StringUtils.isNotEmpty(errorlabel)) {
                            TKToast.showDeviceProblemToastAudio(activity, errorlabel);
                            return;
                        }
                    }
                }
                // States 0, 4 and 1 return here, because openVideoPush does its own redraw.
                if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4) {
                    openVideoPush(roomUser, 2);
                    return;
                }
                if (roomUser.getPublishState() == 1) {
                    openVideoPush(roomUser, 3);
                    return;
                }
                if (roomUser.getPublishState() == 2) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                    TkStatisticsManager.getInstance().onEventUserListClick("click_video_camera_authorizatio", "关闭摄像头");
                }
                if (roomUser.getPublishState() == 3) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                    TkStatisticsManager.getInstance().onEventUserListClick("click_video_camera_authorizatio", "关闭摄像头");
                }
                // false draws the label for the state just requested, since roomUser has not been
                // updated yet.
                videoOperation(roomUser, false);
            }
        });

        //canupload 用户文件上传上传
        memberTvStudentUpFile.setOnClickListener(v -> {
            boolean canupload = false;
            if (roomUser.getProperties().containsKey("canupload"))
                canupload = Tools.isTure(roomUser.getProperties().get("canupload"));

            TkStatisticsManager.getInstance().onEventUserListClick("click_uploadfile_authorizatio", canupload?"禁止文件上传":"允许文件上传");
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canupload", !canupload);
            upFileOperation(roomUser, false);
        });
        //canshare 用户桌面共享
        memberTvStudentShare.setOnClickListener(v -> {
            boolean canShare;
            if(VersionJudgeUtil.isMobileBrowser(roomUser)){
                TKToast.showToast(activity,activity.getString(R.string.tk_mobile_browser_unavailable));
                return;
            }
            canShare = roomUser.getProperties().containsKey("canshare") && Tools.isTure(roomUser.getProperties().get("canshare"));
            AliYunBuryingPoint.BuryingPointEvent("android_tool_009");
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canshare", !canShare);
            desktopShareOperation(roomUser, false);
        });
        // Toggles inblacklist and sends the user's nickname to "__allSuperUsers" in one map. The
        // header count is adjusted by +1 or -1 straight away. "selfIsOrNotChat" is stored as "yes"
        // when the user was already listed and "no" otherwise. The button is redrawn for the new
        // state.
        memberTvStudentBlacList.setOnClickListener(v -> {
            boolean inBlackList;
            inBlackList = roomUser.getProperties().containsKey("inblacklist") && Tools.isTure(roomUser.getProperties().get("inblacklist"));

            HashMap<String, Object> map = new HashMap<>();
            if (!inBlackList) {
                TKToast.customToast(activity, (activity.getResources().getString(R.string.add_black_list_toast)));
            }
            SharePreferenceUtil.putString(activity,"selfIsOrNotChat", inBlackList?"yes":"no");
            setTitleNumber(inBlackList?-1:1);
            TkStatisticsManager.getInstance().onEventUserListClick("click_sendmsg_authorizatio", inBlackList?"移除黑名单":"加入黑名单");

            map.put("nickname", roomUser.getNickName());
            map.put("inblacklist", !inBlackList);
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), "__allSuperUsers", map);
            blackListOperation(roomUser, !inBlackList);
        });

        // Asks for confirmation first. Only dialog_ok evicts (with code 1), logs the event and
        // hides the detail sheet.
        memberTvStudentOutRoom.setOnClickListener(v -> Tools.showDialog(activity, R.string.remind, activity.getString(R.string.sure_get_out_the_people), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                TKRoomManager.getInstance().evictUser(roomUser.getPeerId(), 1);
                TkStatisticsManager.getInstance().onEventUserListClick("click_remove_room", "移出房间");
                dialog.dismiss();
                memberListView.setVisibility(View.GONE);
            }
        }));

        // Pressing starts one gift at once and then one more each second until ACTION_UP removes
        // the runnable. Before class begins ACTION_DOWN returns false, so the view receives no
        // further events of that gesture.
        tvAddGiftNumber.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!RoomSession.isClassBegin) {
                        return false;
                    }
                    startAddGiftCounting(roomUser);
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    //如果手指离开屏幕则取消
                    giftHandler.removeCallbacks(addGiftRunnable);
                    break;
                }
            }
            return true;
        });

        // Mirrors the add button for removal. Here the repeat also stops by itself when
        // addOrDelGift sees the count reach zero.
        tvDelGiftNumber.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (!RoomSession.isClassBegin) {
                        return false;
                    }
                    startDelGiftCounting(roomUser);
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    //如果手指离开屏幕则取消
                    giftHandler.removeCallbacks(delGiftRunnable);
                    break;
                }
            }
            return true;
        });

        // Role 98 hides share, video, upload, both gift buttons and all separators; only the step
        // button is redrawn.
        if (roomUser.getRole() == 98) {
            memberTvStudentShare.setVisibility(View.GONE);
            memberTvStudentCloseVideo.setVisibility(View.GONE);
            memberTvStudentUpFile.setVisibility(View.GONE);
            tvDelGiftNumber.setVisibility(View.GONE);
            tvAddGiftNumber.setVisibility(View.GONE);
            viewLineBlackList.setVisibility(View.GONE);
            viewLineVideo.setVisibility(View.GONE);
            viewLineStepDown.setVisibility(View.GONE);
            viewLineUpFile.setVisibility(View.GONE);
            viewLineSpeak.setVisibility(View.GONE);
            viewLineShare.setVisibility(View.GONE);
            viewLineDelgif.setVisibility(View.GONE);
            viewLineAddgif.setVisibility(View.GONE);
            stepDownOperation(roomUser, true);
        } else if(roomUser.getRole() == 6){//旁听
            memberListSearchCl.setVisibility(View.GONE);
            memberTvStudentSpeak.setVisibility(View.GONE);
            memberTvStudentBlacList.setVisibility(View.GONE);
            tv_black_list.setVisibility(View.GONE);
            tv_view.setVisibility(View.GONE);
            memberTvStudentStepDown.setVisibility(View.GONE);
            tvDelGiftNumber.setVisibility(View.GONE);
            tvAddGiftNumber.setVisibility(View.GONE);
            memberTvStudentShare.setVisibility(View.GONE);
            memberTvStudentCloseVideo.setVisibility(View.GONE);
            memberTvStudentUpFile.setVisibility(View.GONE);
            viewLineBlackList.setVisibility(View.GONE);
            viewLineVideo.setVisibility(View.GONE);
            viewLineStepDown.setVisibility(View.GONE);
            viewLineUpFile.setVisibility(View.GONE);
            viewLineSpeak.setVisibility(View.GONE);
            viewLineShare.setVisibility(View.GONE);
            viewLineDelgif.setVisibility(View.GONE);
            viewLineAddgif.setVisibility(View.GONE);
            Drawable blackDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);
            blackDrawable.setBounds(0, 0, blackDrawable.getMinimumWidth(), blackDrawable.getMinimumHeight());
            memberTvStudentOutRoom.setCompoundDrawables(blackDrawable, null, null, null);
            memberTvStudentOutRoom.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
            memberTvStudentOutRoom.setEnabled(true);
            memberListSearchCl.setVisibility(View.VISIBLE);
        } else {
            tvDelGiftNumber.setVisibility(RoomControler.isHideGif()?View.GONE:View.VISIBLE);
            tvAddGiftNumber.setVisibility(RoomControler.isHideGif()?View.GONE:View.VISIBLE);
            memberListSearchCl.setVisibility(View.VISIBLE);
            memberTvStudentSpeak.setVisibility(View.VISIBLE);
            memberTvStudentBlacList.setVisibility(View.VISIBLE);
            tv_black_list.setVisibility(View.VISIBLE);
            tv_view.setVisibility(View.VISIBLE);
            memberTvStudentStepDown.setVisibility(View.VISIBLE);
            memberTvStudentShare.setVisibility(View.VISIBLE);
            memberTvStudentCloseVideo.setVisibility(View.VISIBLE);
            memberTvStudentUpFile.setVisibility(View.VISIBLE);
            viewLineBlackList.setVisibility(View.VISIBLE);
            viewLineVideo.setVisibility(View.VISIBLE);
            viewLineStepDown.setVisibility(View.VISIBLE);
            viewLineUpFile.setVisibility(View.VISIBLE);
            viewLineSpeak.setVisibility(View.VISIBLE);
            viewLineShare.setVisibility(View.VISIBLE);
            setShow();

            if (RoomInfo.getInstance().getRoomType() == 0) {
                memberTvStudentStepDown.setVisibility(View.GONE);
                viewLineStepDown.setVisibility(View.GONE);
            } else {
                memberTvStudentStepDown.setVisibility(View.VISIBLE);
                viewLineStepDown.setVisibility(View.VISIBLE);
            }
            if (roomUser.getRole() == 1 && RoomControler.isShowAssistantAV()) {
                memberTvStudentStepDown.setVisibility(View.VISIBLE);
                viewLineStepDown.setVisibility(View.VISIBLE);

                tvAddGiftNumber.setVisibility(View.GONE);
                viewLineAddgif.setVisibility(View.GONE);

                tvDelGiftNumber.setVisibility(View.GONE);
                viewLineDelgif.setVisibility(View.GONE);

            }

            // Roles 1, 30 and 31 get a greyed, disabled evict button; everyone else gets the
            // normal icon and an enabled button.
            if (RoomControler.isHideKickPeople()) {
                memberTvStudentOutRoom.setVisibility(View.GONE);
            } else {
                int drawable_id = (roomUser.getRole() == 1 || roomUser.getRole() == 30 || roomUser.getRole() == 31) ? R.drawable.tk_delete_black_disable : R.drawable.tk_delete_black;
                Drawable blackDrawable = activity.getResources().getDrawable(drawable_id);
                blackDrawable.setBounds(0, 0, blackDrawable.getMinimumWidth(), blackDrawable.getMinimumHeight());
                memberTvStudentOutRoom.setCompoundDrawables(blackDrawable, null, null, null);
                memberTvStudentOutRoom.setCompoundDrawablePadding(10);
                memberTvStudentOutRoom.setEnabled(roomUser.getRole() != 1 && roomUser.getRole() != 30 && roomUser.getRole() != 31);
                int textColor = (roomUser.getRole() == 1 || roomUser.getRole() == 30 || roomUser.getRole() == 31) ? R.color.color_4d4a4b4e : R.color.color_4a4b4e;
                memberTvStudentOutRoom.setTextColor(activity.getResources().getColor(textColor));
                memberTvStudentOutRoom.setVisibility(View.VISIBLE);
            }

            // With the IM list on, the blacklist button is drawn from the user's current
            // inblacklist value; a missing value counts as false.
            if (RoomControler.isShowImList()) {
                boolean isInBlackList = Tools.isTure(roomUser.getProperties().get("inblacklist"));
                blackListOperation(roomUser, isInBlackList);
            } else {
                Drawable disable_drawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
                disable_drawable.setBounds(0, 0, disable_drawable.getMinimumWidth(), disable_drawable.getMinimumHeight());
                memberTvStudentBlacList.setCompoundDrawables(disable_drawable, null, null, null);
                memberTvStudentBlacList.setCompoundDrawablePadding(10);
                memberTvStudentBlacList.setEnabled(false);
                memberTvStudentBlacList.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
                memberTvStudentBlacList.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
            }
            // true draws each button for the user's current state, unlike the false used after a
            // tap.
            videoOperation(roomUser, true);
            upFileOperation(roomUser, true);
            stepDownOperation(roomUser, true);
            desktopShareOperation(roomUser, true);
        }
        // Applied after every role branch, so this setting decides evict visibility even for role
        // 6.
        if (RoomControler.isHideKickPeople()) {
            memberTvStudentOutRoom.setVisibility(View.GONE);
        } else {
            memberTvStudentOutRoom.setVisibility(View.VISIBLE);
        }
        // During a grouping discussion, any role-2 member in the session disables step, video,
        // share and upload for the shown user. The loop repeats the same work once for each such
        // member.
        if (StartGroupingDataUtil.isDiscussioning) {
            for (int j = 0; j < RoomSession.memberList.size(); j++) {
                if (RoomSession.memberList.get(j).getRole() == 2) {
                    Drawable drawable;
                    if (roomUser.getPublishState() == 0) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black_disable);
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
                    }
                    memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentStepDown.setCompoundDrawablePadding(10);
                    memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_down));
                    memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    memberTvStudentStepDown.setEnabled(false);
                    Drawable drawableVideo;
                    if (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) {
                        drawableVideo = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black_disable);
                    } else {
                        drawableVideo = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black_disable);
                    }
                    drawableVideo.setBounds(0, 0, drawableVideo.getMinimumWidth(), drawableVideo.getMinimumHeight());
                    memberTvStudentCloseVideo.setCompoundDrawables(drawableVideo, null, null, null);
                    memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
                    memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_on));
                    memberTvStudentCloseVideo.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    memberTvStudentCloseVideo.setEnabled(false);
                    Drawable shareDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
                    shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    memberTvStudentShare.setCompoundDrawables(shareDrawable, null, null, null);
                    memberTvStudentShare.setCompoundDrawablePadding(10);
                    memberTvStudentShare.setText(activity.getResources().getString(R.string.can_esktop_sharing));
                    memberTvStudentShare.setEnabled(false);
                    memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
                    memberTvStudentUpFile.setText(activity.getResources().getString(R.string.up_file));
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentUpFile.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentUpFile.setCompoundDrawablePadding(10);
                    memberTvStudentUpFile.setText(activity.getResources().getString(R.string.up_file));
                    memberTvStudentUpFile.setEnabled(false);
                }
            }
        }
    }

    /**
     * Greys out the remove-gift button when giftnumber is missing or 0, or class has not begun.
     * Only the look changes; the 0 guard in addOrDelGift is what stops actual removals. A
     * non-numeric giftnumber makes Long.parseLong throw.
     */
    private void initDelGiftView(RoomUser roomUser) {
        long _giftnumber = 0;
        boolean disableFlag = false;
        if (roomUser.getProperties().containsKey("giftnumber")) {
            _giftnumber = Long.parseLong(roomUser.getProperties().get("giftnumber").toString());
        }
        if (_giftnumber == 0) {
            disableFlag = true;
        }
        if (!RoomSession.isClassBegin) {
            disableFlag = true;
        }
        int drawable_id = disableFlag ? R.drawable.tkedu_member_list_more_delgift_disable : R.drawable.tkedu_member_list_more_delgift;
        Drawable delDrawable = activity.getResources().getDrawable(drawable_id);
        delDrawable.setBounds(0, 0, delDrawable.getMinimumWidth(), delDrawable.getMinimumHeight());
        int textColor = disableFlag ? R.color.color_4d4a4b4e : R.color.color_4a4b4e;
        tvDelGiftNumber.setTextColor(activity.getResources().getColor(textColor));
        tvDelGiftNumber.setCompoundDrawables(delDrawable, null, null, null);
        tvDelGiftNumber.setCompoundDrawablePadding(10);
    }

    /**
     * The add button's look depends only on whether class has begun; its touch handler makes the
     * same check.
     */
    private void initAddGiftView(RoomUser roomUser) {
        boolean disableFlag = false;
        if (!RoomSession.isClassBegin) {
            disableFlag = true;
        }

        int id = disableFlag ? R.drawable.tkedu_member_list_more_addgift_disable : R.drawable.tkedu_member_list_more_addgift;
        Drawable addDrawable = activity.getResources().getDrawable(id);
        addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        int textColor = disableFlag ? R.color.color_4d4a4b4e : R.color.color_4a4b4e;
        tvAddGiftNumber.setTextColor(activity.getResources().getColor(textColor));
        tvAddGiftNumber.setCompoundDrawables(addDrawable, null, null, null);
        tvAddGiftNumber.setCompoundDrawablePadding(10);
    }

    /**
     * Sends one gift at once, then the runnable re-posts itself every 1000 ms until ACTION_UP
     * removes it.
     */
    private void startAddGiftCounting(RoomUser roomUser) {
        addGiftRunnable = new Runnable() {
            @Override
            public void run() {
                addOrDelGift(true, roomUser);
                giftHandler.postDelayed(this, 1000);
            }
        };
        addOrDelGift(true, roomUser);
        giftHandler.postDelayed(addGiftRunnable, 1000);
    }

    /**
     * Adds or removes one gift for roomUser. Removal at a count of 0 is ignored. The old count is
     * recorded in the student trophy map. Adding stops early, with a toast for teachers, when
     * checkUsersBeforeSend refuses. Otherwise one trophy type sends type 0 and several send type
     * 1, both through the callback with the first trophy, while no trophies sends directly.
     * Removal plays an animation for users at state 0 and calls delGift. The local count then
     * moves by one.
     */
    private void addOrDelGift(boolean isAdd, RoomUser roomUser) {
        long _giftnumber = 0;
        if (roomUser.getProperties().containsKey("giftnumber")) {
            _giftnumber = Long.parseLong(roomUser.getProperties().get("giftnumber").toString());
        }
        //礼物数为0时不能再减少，只有增加或礼物数大于0时才处理
        if (isAdd || _giftnumber != 0) {
            // Stores the count from before this change, not the new one.
            RoomSession.getInstance().getStudentTrophy().put(roomUser.getPeerId(), _giftnumber);

            HashMap<String, RoomUser> map = new HashMap<>();
            map.put(roomUser.getPeerId(), roomUser);
            int sendGiftType = -1;
            if (isAdd) {//增加
                // The same key was already put above, so this put leaves the map unchanged.
                if (roomUser != null && !TextUtils.isEmpty(roomUser.getPeerId())) {
                    map.put(roomUser.getPeerId(), roomUser);
                }

                // Read before the limit check so the branch below uses the list size at send time.
                int listSize = RoomInfo.getInstance().getTrophyList().size();
                for (RoomUser user : map.values()) {
                    if (RoomOperation.getInstance().checkUsersBeforeSend(user)) {
                        if (TKUserUtil.mySelf_isTeacher()) {
                            TKToast.showToast(activity, R.string.trophy_max_limit);
                        }
                        return;
                    }
                }
                if (listSize == 1) {
                    sendGiftType = 0;
                    onCallbackListener.onSendGift(sendGiftType, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), map, false);
                } else if (listSize > 1) {
                    sendGiftType = 1;
                    onCallbackListener.onSendGift(sendGiftType, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), map, false);
                } else {
                    RoomOperation.getInstance().sendGift(map, null, activity);
                }
            } else {//减少
                if (roomUser.getPublishState() == 0) {
                    TkEduGifManager.getInstance().onDelGiftNumber(activity, getDelAnimView());
                }
                RoomOperation.getInstance().delGift(map, null, activity);
            }

            // Updating the local count lets the next repeat tick read the new value before any
            // server echo. Example: 1 minus one gives 0, so the next removal tick is ignored.
            roomUser.getProperties().put("giftnumber", (isAdd ? 1 : -1) + _giftnumber);
            memberListAdapter.notifyDataSetChanged();

            // Going from 0 to 1 re-enables the remove-gift button.
            if (_giftnumber == 0) {
                if (isAdd) {
                    initDelGiftView(roomUser);
                }
            }

            // Reaching 0 by removal greys out the remove button and cancels the held repeat.
            // Example: count 1 then (1 - 1) == 0 triggers both.
            if (!isAdd) {
                if ((_giftnumber - 1) == 0) {
                    initDelGiftView(roomUser);
                    giftHandler.removeCallbacks(delGiftRunnable);
                }
            }
        }
    }

    /**
     * Removes one gift at once, then repeats every 1000 ms until release or until the count
     * reaches zero.
     */
    private void startDelGiftCounting(RoomUser roomUser) {
        delGiftRunnable = new Runnable() {
            @Override
            public void run() {
                addOrDelGift(false, roomUser);
                giftHandler.postDelayed(this, 1000);
            }
        };
        addOrDelGift(false, roomUser);
        giftHandler.postDelayed(delGiftRunnable, 1000);
    }

    /**
     * 打开摄像头，或者打开麦克风
     */
    private void openVideoPush(RoomUser roomUser, int isVideo) {

        //全体禁止音视频
        if (RoomControler.isDisablecamera() && roomUser.isDisableVideo()) {
            if (roomUser.getPublishState() != 2 && roomUser.getPublishState() != 3) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "waitingPublish", isVideo);
                memberTvStudentCloseVideo.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                memberTvStudentCloseVideo.setEnabled(false);
                return;

            }
        }
        DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), isVideo);
        TkStatisticsManager.getInstance().onEventUserListClick("click_video_camera_authorizatio", "打开摄像头");

        setStepState(true);
        videoOperation(roomUser, false);
    }

    /**
     * 是否显示 下台或者上台
     */
    public void setStepState(boolean publish) {
        Drawable drawable_2;
        if (publish) {//下台
            drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);
            memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
            drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
            memberTvStudentStepDown.setCompoundDrawables(drawable_2, null, null, null);
            memberTvStudentStepDown.setCompoundDrawablePadding(10);
            memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_down));
        } else {//上台
            drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);
            memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
            drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
            memberTvStudentStepDown.setCompoundDrawables(drawable_2, null, null, null);
            memberTvStudentStepDown.setCompoundDrawablePadding(10);
            memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_up));
        }
    }

    /**
     * 本地视频的操作
     */
    public void videoOperation(RoomUser roomUser, boolean memberInput) {
        if (memberTvStudentCloseVideo == null) {
            return;
        }
        int waitingPublish = 0;
        if (roomUser.getProperties().get("waitingPublish") != null) {
            waitingPublish = Integer.parseInt(roomUser.getProperties().get("waitingPublish").toString());
        }
        if (waitingPublish == 2 || waitingPublish == 3
                || (RoomControler.isClosecamera() && !RoomControler.isOpenmcamera())
                || (roomUser.getRole() == 1 && !RoomControler.isShowAssistantAV())
                || !RoomSession.isClassBegin || RoomSession.isOnlyAudioRoom) {

            if (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) {
                memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_off));
                drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black_disable);
            } else {
                memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_on));
                drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black_disable);
            }
            drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
            memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
            memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
            memberTvStudentCloseVideo.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
            memberTvStudentCloseVideo.setEnabled(false);

        } else {
            memberTvStudentCloseVideo.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
            memberTvStudentCloseVideo.setEnabled(true);
            if (memberInput) {
                if (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) {
                    drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black);
                    drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
                    memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
                    memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
                    memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_off));
                } else {
                    drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black);
                    drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
                    memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
                    memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
                    memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_on));
                }
            } else {
                if (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) {
                    drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black);
                    drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
                    memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
                    memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
                    memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_on));
                } else {
                    drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black);
                    drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
                    memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
                    memberTvStudentCloseVideo.setCompoundDrawablePadding(10);
                    memberTvStudentCloseVideo.setText(activity.getResources().getString(R.string.video_off));
                }
            }
        }
        if (roomUser != null && roomUser.getProperties().containsKey("videoError")) {
            if (roomUser.getProperties().get("videoError") != null) {
                String errorlabel = (String) roomUser.getProperties().get("videoError");
                if (StringUtils.isNotEmpty(errorlabel)) {
                    if (errorlabel.contains("&")) {
                        String[] error = errorlabel.split("_");
                        errorlabel = error[error.length - 1];
                    }
                } else {
                    errorlabel = "";
                }
                if (StringUtils.isNotEmpty(errorlabel)) {
                    drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black_disable);
                }
            }
        }
        if (!roomUser.isHasVideo()) {
            drawable_2 = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black_disable);
        }
        drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(), drawable_2.getMinimumHeight());
        memberTvStudentCloseVideo.setCompoundDrawables(drawable_2, null, null, null);
    }


    /**
     * 桌面共享的操作
     */
    public void desktopShareOperation(RoomUser roomUser, boolean memberInput) {
        if (memberTvStudentShare == null) {
            return;
        }
        String deviceType = roomUser.getDeviceType();
        //下面的意思是是否展示允许桌面共享的选项
        if (RoomSession.isClassBegin && RoomControler.isSetStudentShareScreen()) {
            // DeviceUnknown is refused first, so such a user never passes through the version
            // check.
            if (!deviceType.equals("DeviceUnknown") && (deviceType.equals("WindowClient") || deviceType.equals("WindowPC") || deviceType.equals("MacClient") || deviceType.equals("MacPC") || VersionJudgeUtil.isNewVersion(roomUser, "11"))) {
                memberTvStudentShare.setVisibility(View.VISIBLE);
                viewLineShare.setVisibility(View.VISIBLE);
            } else {
                memberTvStudentShare.setVisibility(View.GONE);
                viewLineShare.setVisibility(View.GONE);
            }
        } else {
            memberTvStudentShare.setVisibility(View.GONE);
            viewLineShare.setVisibility(View.GONE);
        }
        Drawable drawable;
        // canshare true with memberInput true draws the allow icon and the prohibit label, and
        // false draws the disable icon and the can label. The else branch mirrors this for a user
        // who cannot share yet.
        if (roomUser.getProperties().containsKey("canshare") && Tools.isTure(roomUser.getProperties().get("canshare"))) {
            if (memberInput) {
                if (getSpeakerAndRoomControler(roomUser)) {
                    drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                } else {
                    drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                }
            } else {
                if (getSpeakerAndRoomControler(roomUser)) {
                    drawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                } else {
                    drawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                }
            }
            if (memberInput) {
                if (getSpeakerAndRoomControler(roomUser)) {
                    memberTvStudentShare.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
                } else {
                    memberTvStudentShare.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
                }
            } else {
                memberTvStudentShare.setText(activity.getResources().getString(R.string.can_esktop_sharing));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentShare.setCompoundDrawables(drawable, null, null, null);
        } else {
            if (memberInput) {
                // Users failing versionTip with "3" always get the greyed icon whatever their
                // authority.
                if (VersionJudgeUtil.versionTip(roomUser, "3")) {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
                        memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);
                        memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                } else {
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    drawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
                }
                memberTvStudentShare.setText(activity.getResources().getString(R.string.can_esktop_sharing));
            } else {
                if (VersionJudgeUtil.versionTip(roomUser, "3")) {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
                        memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);
                        memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                } else {
                    memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
                }
                memberTvStudentShare.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentShare.setCompoundDrawables(drawable, null, null, null);
        }

        // Applied after the state-based drawing, so these roles always end with the disabled icon
        // and the can_esktop_sharing text.
        if (roomUser.getRole() == 1 || roomUser.getRole() == 31 || roomUser.getRole() == 30) {
            memberTvStudentShare.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
            drawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentShare.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentShare.setText(activity.getResources().getString(R.string.can_esktop_sharing));
        }
        memberTvStudentShare.setCompoundDrawablePadding(10);
    }

    /**
     * 文件上传的操作
     */
    public void upFileOperation(RoomUser roomUser, boolean memberInput) {
        if (memberTvStudentUpFile == null) {
            return;
        }
        Drawable drawable;
        if (roomUser.getProperties().containsKey("canupload") && Tools.isTure(roomUser.getProperties().get("canupload"))) {
            if (VersionJudgeUtil.versionTip(roomUser, "3")) {
                if (memberInput) {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                } else {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                }
            } else {
                memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
            }
            if (memberInput) {
                memberTvStudentUpFile.setText(activity.getResources().getString(R.string.not_up_file));
            } else {
                memberTvStudentUpFile.setText(activity.getResources().getString(R.string.up_file));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentUpFile.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentUpFile.setCompoundDrawablePadding(10);
        } else {
            if (VersionJudgeUtil.versionTip(roomUser, "3")) {
                if (memberInput) {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                } else {
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);
                        memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                    }
                }
            } else {
                memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                drawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
            }
            if (memberInput) {
                memberTvStudentUpFile.setText(activity.getResources().getString(R.string.up_file));
            } else {
                memberTvStudentUpFile.setText(activity.getResources().getString(R.string.not_up_file));
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentUpFile.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentUpFile.setCompoundDrawablePadding(10);
        }

        // Runs after the state branches, so these roles always end greyed with the not_up_file
        // label.
        if (roomUser.getRole() == 1 || roomUser.getRole() == 31 || roomUser.getRole() == 30) {
            memberTvStudentUpFile.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
            drawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentUpFile.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentUpFile.setCompoundDrawablePadding(10);
            memberTvStudentUpFile.setText(activity.getResources().getString(R.string.not_up_file));
        }
    }

    /**
     * 操作学生上台功能
     */
    public void stepDownOperation(RoomUser roomUser, boolean memberInput) {
        if (memberTvStudentStepDown == null) {
            return;
        }
        Drawable drawable;
        if ((roomUser.getRole() == 1 && !RoomControler.isShowAssistantAV()) || !RoomSession.isClassBegin) {
            //禁用上下台控制
            drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentStepDown.setCompoundDrawablePadding(10);
            memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_up));
            memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
            memberTvStudentStepDown.setEnabled(false);
        } else {
            if (roomUser.getPublishState() > 0) {//下台
                if (memberInput) {//下台
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black_disable);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                        memberTvStudentStepDown.setEnabled(false);
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                        memberTvStudentStepDown.setEnabled(true);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentStepDown.setCompoundDrawablePadding(10);
                    memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_down));
                } else {//上台
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                        memberTvStudentStepDown.setEnabled(false);
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                        memberTvStudentStepDown.setEnabled(true);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentStepDown.setCompoundDrawablePadding(10);
                    memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_up));
                }
            } else {//上台
                if (memberInput) {//上台
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                        memberTvStudentStepDown.setEnabled(false);
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                        memberTvStudentStepDown.setEnabled(true);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentStepDown.setCompoundDrawablePadding(10);
                    memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_up));
                } else {//下台
                    if (getSpeakerAndRoomControler(roomUser)) {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black_disable);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
                        memberTvStudentStepDown.setEnabled(false);
                    } else {
                        drawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);
                        memberTvStudentStepDown.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
                        memberTvStudentStepDown.setEnabled(true);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    memberTvStudentStepDown.setCompoundDrawables(drawable, null, null, null);
                    memberTvStudentStepDown.setCompoundDrawablePadding(10);
                    memberTvStudentStepDown.setText(activity.getResources().getString(R.string.step_down));
                }
            }
        }
    }

    /**
     * 黑名单操作
     *
     * @param roomUser
     * @param memberInput true:解除禁言   false:禁言
     */
    public void blackListOperation(RoomUser roomUser, boolean memberInput) {
        if (memberTvStudentBlacList == null || memberTvStudentOutRoom == null) {
            return;
        }
        if (memberInput) {//解除禁言
            Drawable drawable = activity.getResources().getDrawable((roomUser.getRole() == 1 || roomUser.getRole() == 30 || roomUser.getRole() == 31) ? R.drawable.tk_button_speak_black_disable : R.drawable.tk_button_not_speak_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            memberTvStudentBlacList.setCompoundDrawables(drawable, null, null, null);
            memberTvStudentBlacList.setCompoundDrawablePadding(10);
            memberTvStudentBlacList.setEnabled(roomUser.getRole() != 1 && roomUser.getRole() != 30 && roomUser.getRole() != 31);
            memberTvStudentBlacList.setText(activity.getResources().getString(R.string.speak));
            memberTvStudentBlacList.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
        } else {//禁言
            Drawable disable_drawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);
            memberTvStudentBlacList.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
            memberTvStudentBlacList.setEnabled(true);
            disable_drawable.setBounds(0, 0, disable_drawable.getMinimumWidth(), disable_drawable.getMinimumHeight());
            memberTvStudentBlacList.setCompoundDrawables(disable_drawable, null, null, null);
            memberTvStudentBlacList.setCompoundDrawablePadding(10);
            memberTvStudentBlacList.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
        }
    }

    //用户是否拥有全部权限（totalauthority）
    private boolean getSpeakerAndRoomControler(RoomUser roomUser) {
        return roomUser.getProperties().containsKey("totalauthority") && Tools.isTure(roomUser.getProperties().get("totalauthority"));
    }


    /**
     * Implemented by the panel's owner; it is called whenever the popup is dismissed.
     */
    public interface CloseMemberListWindow {
        void close_member_list_window();
    }

    /**
     * The remove-gift separator line doubles as the anchor view for the gift-removal animation.
     */
    public View getDelAnimView() {
        return viewLineDelgif;
    }

    /**
     * Coming online removes the user's first offline entry by peerId and marks the passed user
     * "1". Going offline adds the user, marked "0", only if bound and not already listed offline.
     * memberList is then rebuilt as ordered session users followed by offline ones. Example: bound
     * user B leaves, so B is appended after the session users and the count still includes B.
     */
    public void updateMemberList(RoomUser roomUser, boolean online) {
        if (online) {
            for (int i = 0; i < notOnlineMemberList.size(); i++) {
                // break right after remove stops the loop before the shifted index can skip an
                // entry.
                if (notOnlineMemberList.get(i).getPeerId().equals(roomUser.getPeerId())) {
                    roomUser.setOnline("1");
                    notOnlineMemberList.remove(i);
                    break;
                }
            }
        } else {
            if (isInList(roomUser.getPeerId(), bindMemberList) && !isInList(roomUser.getPeerId(), notOnlineMemberList)) {
                roomUser.setOnline("0");
                notOnlineMemberList.add(roomUser);
            }
        }
        memberList.clear();
        List<RoomUser> data = MemberRaiseHandutil.orderList(RoomSession.memberList);
        memberList.addAll(data);
        memberList.addAll(notOnlineMemberList);
        memberListAdapter.setUserList(memberList);
        memberListAdapter.notifyDataSetChanged();
        setUserListNumber();
    }

    /**
     * 获取最新的成员列表
     */
    public void getMemberList() {
        if (memberListAdapter != null && memberListAdapter.getSearchKey() != null && !TextUtils.isEmpty(memberListAdapter.getSearchKey())) {
            return;
        }
        memberList.clear();
        RoomSession.getInstance().getMemberList();
        List<RoomUser> data = MemberRaiseHandutil.orderList(RoomSession.memberList);
        memberList.addAll(data);
        if (RoomInfo.getInstance().getRoomType() == 3) {
            if (RoomSession._bigroom) {
                HashMap<String, Object> orderType = new HashMap<>();
                // Sorted by join time first and then by role, both ascending; start and max come
                // from RoomOperation for paging.
                orderType.put("ts", "asc");//用户加入房间的时间
                orderType.put("role", "asc");
                int[] role = new int[]{98};
                TKRoomManager.getInstance().getRoomUsers(role, RoomOperation.start, RoomOperation.max, null, orderType);
            } else {
                if (bindMemberList == null || bindMemberList.isEmpty()) {
                    // The first load is asynchronous; offline users reach memberList in the
                    // request callback, not here.
                    requestBindUserList();
                } else {
                    memberList.addAll(notOnlineMemberList);
                }
            }
        } else if (RoomInfo.getInstance().getRoomType() == 0) {
            if (bindMemberList == null || bindMemberList.isEmpty()) {
                // Synchronous, so notOnlineMemberList is filled before the append on the next
                // line.
                getBindListWithCheckRoom();
            }
            memberList.addAll(notOnlineMemberList);
        }
        memberListAdapter.setUserList(memberList);
        memberListAdapter.notifyDataSetChanged();
        setUserListNumber();
    }

    /**
     * Rebuilds the bound and offline lists from the roomUserInfo array in room properties. Entries
     * with role_id "0" and null items are skipped. peerId comes from receiveid, and every entry
     * starts as offline. Missing properties or a missing array leave both lists empty, which makes
     * the next getMemberList try again.
     */
    private void getBindListWithCheckRoom() {
        bindMemberList = new ArrayList<>();
        notOnlineMemberList.clear();
        JSONObject roomProperties = TKRoomManager.getInstance().getRoomProperties();
        if (roomProperties != null) {
            if (roomProperties.has("roomUserInfo")) {
                JSONArray roomUserInfo = roomProperties.optJSONArray("roomUserInfo");
                if (roomUserInfo != null) {
                    for (int i = 0; i < roomUserInfo.length(); i++) {
                        JSONObject jsonObjectRoom = roomUserInfo.optJSONObject(i);
                        if (jsonObjectRoom != null) {
                            if (!"0".equals(jsonObjectRoom.optString("role_id"))) {
                                RoomUser roomUser = new RoomUser();
                                roomUser.setPeerId(jsonObjectRoom.optString("receiveid"));
                                roomUser.setNickName(jsonObjectRoom.optString("nickname"));
                                roomUser.setOnline("0");
                                bindMemberList.add(roomUser);
                                if (!isInList(roomUser.getPeerId(), RoomSession.memberList)) {
                                    notOnlineMemberList.add(roomUser);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The count is memberList.size(), so it includes offline bound users; nothing is written
     * before the first show.
     */
    private void setUserListNumber() {
        if (tv_popup_title != null && activity != null) {
            tv_popup_title.setText(activity.getString(R.string.userlist) + "（" + memberList.size() + "）");
        }
    }

    /**
     * Runs for teachers only. It posts companyid and serial to getBindUserList. On code 0 it
     * rebuilds the bound and offline lists, then refills memberList and notifies the adapter. A
     * missing data array or nickname throws JSONException, which is caught and leaves the earlier
     * lists as they were. Failures are ignored.
     */
    private void requestBindUserList() {
        if(!TKUserUtil.mySelf_isTeacher()){
            return;
        }
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/getBindUserList";
        RequestParams para = new RequestParams();
        para.add("companyid", RoomInfo.getInstance().getCompanyid());
        para.add("serial", RoomInfo.getInstance().getSerial());
        HttpHelp.getInstance().post(url, para, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("code") == 0) {
                    JSONArray data = null;
                    try {
                        data = response.getJSONArray("data");
                        ArrayList<RoomUser> newBindList = new ArrayList<>();
                        ArrayList<RoomUser> newNotOnlineList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = new JSONObject(data.get(i).toString());
                            RoomUser roomUser = new RoomUser();
                            roomUser.setPeerId(obj.optString("id"));
                            roomUser.setNickName(obj.getString("nickname"));
                            int role;
                            // A role that does not parse as an integer defaults to 2, so such
                            // users are still listed.
                            try {
                                role = Integer.parseInt(obj.optString("role"));
                            } catch (Exception e) {
                                role = 2;
                            }
                            roomUser.setRole(role);
                            String onlineState = obj.optString("online");
                            // Role 0 entries are left out of the bound list; others keep the
                            // server's online value, but offline status here is decided by absence
                            // from the session list.
                            if (roomUser.getRole() != 0) {
                                roomUser.setOnline(onlineState);
                                newBindList.add(roomUser);
                                if (!isInList(roomUser.getPeerId(), RoomSession.memberList)) {
                                    newNotOnlineList.add(roomUser);
                                }
                            }
                        }
                        bindMemberList = newBindList;
                        notOnlineMemberList.clear();
                        notOnlineMemberList.addAll(newNotOnlineList);
                        memberList.clear();
                        List<RoomUser> data2 = MemberRaiseHandutil.orderList(RoomSession.memberList);
                        memberList.addAll(data2);
                        memberList.addAll(notOnlineMemberList);
                        memberListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Compares peerIds with equals. A null or empty list or a null peerId gives false.
     * Synchronized on this instance.
     */
    private synchronized boolean isInList(String peerId, ArrayList<RoomUser> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (peerId == null) {
            return false;
        }
        for (RoomUser user : list) {
            if (peerId.equals(user.getPeerId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces memberList's contents with the given users and redraws the adapter. The count label
     * is written after the replacement, so it shows the new size.
     */
    public void bigRoomUserList(ArrayList<RoomUser> arrayList) {
        memberList.clear();
        memberList.addAll(arrayList);
        if (memberListAdapter != null) {
            memberListAdapter.setUserList(memberList);
            memberListAdapter.notifyDataSetChanged();
        }
        setUserListNumber();
    }

}
