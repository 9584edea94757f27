/*
 * Shows a side panel of courseware in three tabs. The class tab lists room documents held by
 * WhiteBoardConfig and WhiteBoardManager through CourseAdapter, while the public and personal tabs
 * page server listings through CourseRequestUtil into one shared SearchCourseAdapter. Choosing an
 * item goes through onUseCourse, which either starts media sharing or sends a show-page signal,
 * then refreshes the "in use" strip at the top. Folder browsing keeps a stack of folder ids and
 * titles, and index, pid and key hold the paging cursor, folder and search word that the
 * onGetCourse calls send and that onSuccess, onFailure and the refresh callbacks read back. One
 * shared instance comes from getInstance, and onCreateView must run before most methods because it
 * creates the views and the class adapter.
 */
package com.zalnotra.ui.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.talmeno.tools.ScreenScale;
import com.talmeno.utils.ChangeCourseFileUtil;
import com.talmeno.utils.SortFileUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.CourseAdapter;
import com.zalnotra.adapter.SearchCourseAdapter;
import com.zalnotra.entity.SearchCourseBean;
import com.zalnotra.entity.ShareDocWrapper;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.net.CourseRequestUtil;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.CourseChoosePopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.ViewUtils;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.view.CourseMoreRenameLayoutView;
import com.zalnotra.utils.SharePreferencesHelper;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.TabletDeviceUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Acts as its own click listener, delete/rename listener, upload callback, listing-reply callback
 * and pull-to-refresh listener, so all those events land in the methods below.
 */
public class CourseDialog extends DialogFragment implements View.OnClickListener, CourseMoreRenameLayoutView.onCourseDelectRenameLisitener, ChangeCourseFileUtil.uploadFileSuccess, CourseRequestUtil.onResponseCall, OnRefreshLoadMoreListener {

    /**
     * Shared instance handed out by getInstance; volatile so the double-checked creation there
     * publishes a fully built object to other threads.
     */
    private static volatile CourseDialog mInstance;
    private ConstraintLayout clCourse;
    private ConstraintLayout clUseCourse;
    private RelativeLayout llyt_file;
    private ImageView tk_img_back;
    private TextView tv_title_file;
    private ConstraintLayout cl_title1;
    private ConstraintLayout cl_title2;
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private TextView tvUse;
    private ImageView ivUse1;
    private TextView tvUse1;
    private TextView tvUse2;
    private ImageView ivUse2;
    private ImageView ivArrow;
    private EditText etCourse;
    private ImageView ivClearSearch;
    private TextView tvSearchResult;
    private ImageView ivAdd;
    private TextView tvUploadFile;
    private RecyclerView rvCourseList;
    private RecyclerView rvCourseListPersonal;
    private RecyclerView tk_rv_course_list_class;
    private CourseAdapter courseAdapter;
    /**
     * Screen height read in onCreateView; used as the window height, the panel height and the base
     * for sizing the class list.
     */
    private int hid;
    /**
     * Reset to false in each onCreateView; while it is false, onDestroyView asks popupWindowClick
     * to close its window.
     */
    private boolean isIntetntAdd;
    /**
     * Item whose more button was tapped last; onDelectCourse and onRenameCommit act on it.
     */
    private ShareDoc moreFile;
    /**
     * Read from shared preferences in onActivityCreated and passed to each new
     * CourseMoreRenameLayoutView.
     */
    private boolean isGuide;
    /**
     * Paging cursor for onGetCourse: empty means the first page, otherwise the typeCategory and id
     * of the last loaded row joined by an underscore, as built in onLoadMore.
     */
    private String index;
    /**
     * Folder id whose contents the public or personal list shows; empty means the tab's top level.
     */
    private String pid;
    /**
     * Search word sent with folder and page requests; set by onSearchClick and cleared by
     * onResetValue.
     */
    private String key;
    private SmartRefreshLayout srlList;
    private SmartRefreshLayout srlListPersonal;
    private LinearLayoutManager linearLayoutManager;
    private View view;
    private TextView tv_title_class;
    private TextView tv_title_public;
    private TextView tv_title_personal;
    private SearchCourseAdapter searchCourseAdapter;
    /**
     * Snapshot of a whiteboard view taken by setWhiteBroadView, handed to the class adapter on its
     * next update.
     */
    private Bitmap whiteBroad;
    /**
     * Items shown in the class tab; onUpdateRvCourse replaces it with the sorted list,
     * onSearchClick with the filtered one, and the more-button and scroll handlers index into it
     * by adapter position.
     */
    private List<ShareDoc> classArrayList;
    /**
     * True while the in-use strip is collapsed by the arrow or the in-use label.
     */
    private boolean isTop = false;
    /**
     * Page size for every listing request; a reply shorter than this ends load-more for the
     * current list.
     */
    final private int pageNum = 10;
    /**
     * Receives the photo, file and window show/close actions; handed to CourseChoosePopupWindow
     * when the add or upload button is tapped.
     */
    private PopupWindowClick popupWindowClick;
    //标题
    private final List<String> pidTitles = new ArrayList<>();
    //个人资料中选中状态
    private boolean isSelectedPersonalResource = false;
    /**
     * Active tab, one of the TAB_TYPE_SOURCE values below; several branches compare it with the
     * raw numbers 0 and 1 instead of the names.
     */
    private int selectedType = 0;
    //课件分类（课堂、公共、个人）
    private final int TAB_TYPE_SOURCE_CLASS = 0;
    private final int TAB_TYPE_SOURCE_PERSONAL = 2;
    private final int TAB_TYPE_SOURCE_PUBLIC = 1;
    //临时记录文件夹id
    private final ArrayList<String> fileFolderIdTemporaryList = new ArrayList<>();
    /**
     * Created on the first more-button tap and added over the dialog's content; set to null in
     * onDestroyView so the next view creates a new one.
     */
    private CourseMoreRenameLayoutView moreRenameLayoutView;
    /**
     * Rows of the public and personal lists; both recycler views share this list through one
     * SearchCourseAdapter, and onSuccess appends or replaces rows depending on index.
     */
    private List<ShareDoc> courseBeanList;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from each creating one.
     */
    public static CourseDialog getInstance() {
        if (mInstance == null) {
            synchronized (CourseDialog.class) {
                if (mInstance == null) {
                    mInstance = new CourseDialog();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title and applies the dialog theme before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tk_fragment_course_dialog, container, false);
        // Scales the inflated tree for the current screen, keyed by a name built from the root
        // view id.
        ScreenScale.scaleView(this.view, "CourseDialog" + view.getId());
        // Registers this fragment with the shared request helper so listing replies reach
        // onSuccess and onFailure below.
        CourseRequestUtil.getmInstance().setOnResponseCall(this);
        hid = ScreenScale.getScreenHeight();
        isIntetntAdd = false;
        llyt_file = view.findViewById(R.id.llyt_file);
        tk_img_back = view.findViewById(R.id.tk_img_back);
        tv_title_file = view.findViewById(R.id.tv_title_file);
        clCourse = view.findViewById(R.id.tk_cl_course);
        clCourse.setBackgroundResource(R.color.tk_tv_course_bg);
        cl_title1 = view.findViewById(R.id.cl_title1);
        cl_title2 = view.findViewById(R.id.cl_title2);
        clUseCourse = view.findViewById(R.id.tk_cl_use_course);
        clUseCourse.setBackgroundResource(R.drawable.tk_bg_b37f59c5_6);
        llEmpty = view.findViewById(R.id.tk_ll_empty);
        ivEmpty = view.findViewById(R.id.tk_iv_empty);
        tvEmpty = view.findViewById(R.id.tk_tv_empty);
        tvUse = view.findViewById(R.id.tk_tv_use);
        ivUse1 = view.findViewById(R.id.tk_iv_use1);
        tvUse1 = view.findViewById(R.id.tk_tv_use1);
        tvUse2 = view.findViewById(R.id.tk_tv_use2);
        ivUse2 = view.findViewById(R.id.tk_iv_use2);
        ivArrow = view.findViewById(R.id.page_iv_arrow);
        etCourse = view.findViewById(R.id.tk_et_course);
        ivClearSearch = view.findViewById(R.id.tk_iv_course_clear_search);
        tvSearchResult = view.findViewById(R.id.tk_tv_course_search_result);
        ivAdd = view.findViewById(R.id.tk_iv_course_add);
        // The add button shows only when the room allows uploads and the local user is a teacher.
        if (RoomInfo.getInstance().getOpen_uploadfile() == 1) {
            ivAdd.setVisibility(TKUserUtil.mySelf_isTeacher() ? View.VISIBLE : View.GONE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }
        tvUploadFile = view.findViewById(R.id.tk_tv_upload_file);
        View viewPublic = view.findViewById(R.id.view_space);
        View viewPersonal = view.findViewById(R.id.view_space1);
        tv_title_class = view.findViewById(R.id.tv_title_class);
        tv_title_public = view.findViewById(R.id.tv_title_public);
        tv_title_personal = view.findViewById(R.id.tv_title_personal);
        rvCourseList = view.findViewById(R.id.tk_rv_course_list);
        rvCourseListPersonal = view.findViewById(R.id.tk_rv_course_list_personal);
        tk_rv_course_list_class = view.findViewById(R.id.tk_rv_course_list_class);
        srlList = view.findViewById(R.id.tk_srl_course_list);
        srlListPersonal = view.findViewById(R.id.tk_srl_course_list_personal);
        llEmpty = view.findViewById(R.id.tk_ll_empty);
        etCourse = view.findViewById(R.id.tk_et_course);
        tv_title_personal.setOnClickListener(this);
        tv_title_public.setOnClickListener(this);
        tv_title_class.setOnClickListener(this);
        rvCourseList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCourseListPersonal.setLayoutManager(new LinearLayoutManager(getContext()));
        tk_rv_course_list_class.setLayoutManager(new LinearLayoutManager(getContext()));
        //上拉 下拉 监听
        srlList.setOnRefreshLoadMoreListener(this);
        srlListPersonal.setOnRefreshLoadMoreListener(this);
        srlList.setRefreshHeader(new ClassicsHeader(getActivity()));
        srlListPersonal.setRefreshHeader(new ClassicsHeader(getActivity()));
        srlList.setRefreshFooter(new ClassicsFooter(getActivity()));
        srlListPersonal.setRefreshFooter(new ClassicsFooter(getActivity()));
        tk_img_back.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
        tvUse1.setOnClickListener(this);
        tvUse2.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        view.findViewById(R.id.tk_iv_use_del1).setOnClickListener(this);
        view.findViewById(R.id.tk_iv_use_del2).setOnClickListener(this);
        ivClearSearch.setVisibility(View.GONE);
        ivClearSearch.setOnClickListener(this);
        view.findViewById(R.id.tv_course_search_cancle).setOnClickListener(this);
        view.findViewById(R.id.tv_course_search_commit).setOnClickListener(this);
        tvUploadFile.setOnClickListener(this);
        // Touches on the dialog root: if the more/rename panel is open, the touch only closes it;
        // otherwise touches inside clCourse are swallowed and touches outside it dismiss the
        // dialog. Every path returns true, so nothing below receives the touch.
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (moreRenameLayoutView != null && moreRenameLayoutView.getVisibility() == View.VISIBLE) {
                    moreRenameLayoutView.setVisibility(View.GONE);
                    return true;
                }
                if (Tools.isInView(event, clCourse)) {
                    return true;
                } else {
                    dismiss();
                    return true;
                }
            }
        });
        // Shows the clear button only while the search box has text, and changes its visibility
        // only when it differs from the wanted state.
        etCourse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (ivClearSearch.getVisibility() != View.VISIBLE) {
                        ivClearSearch.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(s.toString()) && ivClearSearch.getVisibility() != View.GONE) {
                        ivClearSearch.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The search key on the keyboard runs the search; an Enter key event is consumed so it
        // adds no line, and anything else falls through to default handling.
        etCourse.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
                    onSearchClick();
                    return true;
                }
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        return true;
                    else
                        return false;
                }
                return false;

            }
        });
        tk_rv_course_list_class = view.findViewById(R.id.tk_rv_course_list_class);
        linearLayoutManager = new LinearLayoutManager(getContext());
        tk_rv_course_list_class.setLayoutManager(linearLayoutManager);
        // On each layout pass, stretches the class list from its top edge down to the screen
        // height: with hid 1080 and the list's top at y 300, the list gets 780 px.
        tk_rv_course_list_class.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] localationBt = new int[2];
                tk_rv_course_list_class.getLocationInWindow(localationBt);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tk_rv_course_list_class.getLayoutParams();
                layoutParams.height = hid - localationBt[1];
                tk_rv_course_list_class.setLayoutParams(layoutParams);
            }
        });
        // The class list is filled from the room's document list before any listener is set on
        // courseAdapter, because onUpdateRvCourse is what creates the adapter on the first run.
        onEmptySwitch(false, 0);
        onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
        courseAdapter.setOnUpdateUseUiLisitener(new OnUpdateUseUiListener() {
            @Override
            public void onUseCourse(ShareDoc shareDoc) {
                CourseDialog.this.onUseCourse(shareDoc);
            }
        });
        // More button in the class list: finds the row view, opens or re-shows the more/rename
        // panel beside it, and passes the file name with its last extension cut off, so
        // "notes.v2.pdf" becomes "notes.v2". A null or empty name leaves the panel without file
        // details.
        courseAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                if (view.getId() == R.id.tk_iv_course_more) {
                    moreFile = classArrayList.get(position);
                    int[] localationBt = new int[2];
                    View clearSearch = getViewByPosition(tk_rv_course_list_class, position, (LinearLayoutManager) tk_rv_course_list_class.getLayoutManager());
                    if (clearSearch == null) {
                        return;
                    }
                    clearSearch.getLocationOnScreen(localationBt);
                    if (null == moreRenameLayoutView) {
                        // The panel is added to the dialog window's content at MATCH_PARENT (-1)
                        // size so it can be placed anywhere over the list.
                        Window win = getDialog().getWindow();
                        moreRenameLayoutView = new CourseMoreRenameLayoutView(getActivity(), isGuide);
                        moreRenameLayoutView.setDelectRenameLisitener(CourseDialog.this);
                        win.addContentView(moreRenameLayoutView, new ViewGroup.LayoutParams(-1, -1));
                    } else {
                        moreRenameLayoutView.setVisibility(View.VISIBLE);
                    }

                    // Width of the more icon plus a fixed 27 px; with a 40 px icon the panel gets
                    // 67.
                    int imgWidth = clearSearch.findViewById(R.id.tk_iv_course_more).getWidth() + 27;
                    moreRenameLayoutView.setDialogLayout(imgWidth, localationBt[1]);
                    if (null != moreFile.getFilename()) {
                        if (moreFile.getFilename().length() > 0) {
                            if (moreFile.getFilename().lastIndexOf(".") >= 0) {
                                moreRenameLayoutView.setFilecategory(moreFile.getUploadthirduserid(), moreFile.getFilecategory(), moreFile.getFilename().substring(0, moreFile.getFilename().lastIndexOf(".")));
                            } else {
                                moreRenameLayoutView.setFilecategory(moreFile.getUploadthirduserid(), moreFile.getFilecategory(), moreFile.getFilename());
                            }
                        }
                    }
                }
            }
        });
        // The class list starts with no search highlight, and the upload callback is pointed at
        // this fragment so fileUpSuccess refreshes the list.
        courseAdapter.setSearchKey("");
        ChangeCourseFileUtil.setUploadSuccess(this);
        // Fetches the room's file list from the server when the manager holds two documents or
        // fewer.
        if (WhiteBoardManager.getInstance().getDocList().size() <= 2) {
            getRoomFile();
        }
        // Each new view starts at the top level with no search word, folder path or cursor.
        onResetValue();
        isSelectedPersonalResource = false;
        courseBeanList = new ArrayList<>();
        // The search adapter is rebuilt with each view around a fresh empty row list; it starts
        // with no search word and the manager's current folder path.
        searchCourseAdapter = new SearchCourseAdapter(getContext(), courseBeanList, R.layout.tk_class_course_item);
        searchCourseAdapter.setSearchKey("");//设置关键字
        searchCourseAdapter.setUseFileFolderIdList(WhiteBoardManager.getInstance().getFileFolderIdList());
        searchCourseAdapter.setOnUpdateUseUiListener(shareDoc -> onUseCourse(shareDoc));
        // Taps in the public or personal list: the more button opens the bind/rename panel for
        // that row, and any other tap enters the row as a folder.
        searchCourseAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tk_iv_course_more) {
                moreFile = courseBeanList.get(position);
                int[] location = new int[2];
                View clearSearch = null;
                // Type 1 is the public tab, which uses rvCourseList; the personal tab uses
                // rvCourseListPersonal.
                if (selectedType == 1) {
                    clearSearch = getViewByPosition2(rvCourseList, position, (LinearLayoutManager) rvCourseList.getLayoutManager());
                } else {
                    clearSearch = getViewByPosition2(rvCourseListPersonal, position, (LinearLayoutManager) rvCourseListPersonal.getLayoutManager());
                }
                if (clearSearch == null) {
                    return;
                }

                clearSearch.getLocationOnScreen(location);
                if (moreRenameLayoutView == null) {
                    Window win = getDialog().getWindow();
                    moreRenameLayoutView = new CourseMoreRenameLayoutView(getActivity(), isGuide);
                    moreRenameLayoutView.setDelectRenameLisitener(CourseDialog.this);
                    win.addContentView(moreRenameLayoutView, new ViewGroup.LayoutParams(-1, -1));
                } else {
                    moreRenameLayoutView.setVisibility(View.VISIBLE);
                }

                int imgWidth = clearSearch.findViewById(R.id.tk_iv_course_more).getWidth() + 27;
                moreRenameLayoutView.setDialogLayoutbind(imgWidth, location[1]);
                moreRenameLayoutView.setBindCourseUi(moreFile, selectedType);
            } else {
                // Ignores taps on positions the list no longer holds, such as after it was cleared
                // for a new request.
                if (courseBeanList.size() <= position) {
                    return;
                }
                // Entering a folder: resets the cursor, pushes the folder id and title onto their
                // stacks, switches to the folder header and requests page one of that folder. The
                // rows are cleared at once so the old level is not shown while the reply is
                // pending.
                index = "";
                pid = courseBeanList.get(position).getId();
                fileFolderIdTemporaryList.add(courseBeanList.get(position).getId());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("companyid", courseBeanList.get(position).getCompanyid());
                    jsonObject.put("catalogid", pid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pidTitles.add(courseBeanList.get(position).getTitle());
                showUI(true);
                tv_title_file.setText(pidTitles.get(pidTitles.size() - 1));
                CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
                courseBeanList.clear();
                searchCourseAdapter.setSearchKey("");
                searchCourseAdapter.notifyDataSetChanged();
            }
        });
        // Both lists share one adapter and one data list; chooseType shows only the list for the
        // active tab.
        rvCourseList.setAdapter(searchCourseAdapter);
        rvCourseListPersonal.setAdapter(searchCourseAdapter);
        //设置显示隐藏
        if (RoomControler.isShowPersonalResources()) {
            tv_title_personal.setVisibility(View.VISIBLE);
            viewPersonal.setVisibility(View.VISIBLE);
        } else {
            tv_title_personal.setVisibility(View.GONE);
            viewPersonal.setVisibility(View.GONE);
        }
        if (RoomControler.isRelatedBackgrounCourseware()) {
            viewPublic.setVisibility(View.VISIBLE);
            tv_title_public.setVisibility(View.VISIBLE);
        } else {
            viewPublic.setVisibility(View.GONE);
            tv_title_public.setVisibility(View.GONE);
        }
        // The dialog always opens on the class tab; selecteClassType sets it and restyles the tab
        // bar.
        chooseType();
        selecteClassType();
        //如果是学生或旁听移除个人资料和公共资料
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) {
            tv_title_personal.setVisibility(View.GONE);
            viewPersonal.setVisibility(View.GONE);
            viewPublic.setVisibility(View.GONE);
            tv_title_public.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns browsing to the top level by clearing the cursor, folder, search word, title stack
     * and folder-id stack. Called on each new view, on dismiss, on the public tab and when a
     * search is cancelled outside the class tab.
     */
    private void onResetValue() {
        index = "";
        pid = "";
        key = "";
        pidTitles.clear();
        fileFolderIdTemporaryList.clear();
    }

    /**
     * Returns the row view for an adapter position in the class list. For a visible position, the
     * child index is the offset from the first visible row: with row 5 first visible and position
     * 7, child 2 is returned. Returns null when the list has no adapter.
     */
    private View getViewByPosition(RecyclerView rvCourseList, int position, LinearLayoutManager layoutManager) {
        //第一个可见的位置
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        //最后一个可见的位置
        int lastItemPosition = firstItemPosition + (rvCourseList.getChildCount() - 1);
        CourseAdapter adapter = (CourseAdapter) rvCourseList.getAdapter();
        if (adapter == null) {
            return null;
        }
        if (position < firstItemPosition || position > lastItemPosition) {
            //当前位置不在可见范围内
            View view = rvCourseList.getChildAt(position);
            return view;
        } else {
            //获取当前位置的view
            int firstI = position - firstItemPosition;
            View view = rvCourseList.getChildAt(firstI);
            return view;
        }
    }

    /**
     * Same lookup as getViewByPosition, for the public and personal lists, which hold a
     * SearchCourseAdapter.
     */
    private View getViewByPosition2(RecyclerView rvCourseList, int position, LinearLayoutManager layoutManager) {
        //第一个可见的位置
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        //最后一个可见的位置
        int lastItemPosition = firstItemPosition + (rvCourseList.getChildCount() - 1);
        SearchCourseAdapter adapter = (SearchCourseAdapter) rvCourseList.getAdapter();
        if (adapter == null) {
            return null;
        }
        if (position < firstItemPosition || position > lastItemPosition) {
            //当前位置不在可见范围内
            View view = rvCourseList.getChildAt(position);
            return view;
        } else {
            //获取当前位置的view
            int firstI = position - firstItemPosition;
            View view = rvCourseList.getChildAt(firstI);
            return view;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Sets the panel to 442/1024 of the screen width and the full screen height: on a 2048 px
        // wide screen that is 884 px.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) clCourse.getLayoutParams();
        linearParams.width = ScreenScale.getScreenWidth() * 442 / 1024;
        linearParams.height = hid;
        clCourse.setLayoutParams(linearParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the window transparent and undimmed, sized to the screen, anchored bottom-right,
        // with the panel animation.
        Window win = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        win.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = win.getAttributes();
        params.dimAmount = 0f; // 去除半透明效果
        isGuide = SharePreferencesHelper.get(getActivity(), "courseFunctionGuide", false);
        if (isGuide) {
            params.width = ScreenScale.getScreenWidth();
            params.height = hid;
        } else {
            params.width = ScreenScale.getScreenWidth();
            params.height = hid;
        }
        params.windowAnimations = R.style.three_popup_animation;
        // Not touch-modal, so touches outside the window's bounds go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        win.setAttributes(params);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Removes this fragment from the manager before showing it, since the same shared instance
        // is reused for each show; any exception from the transaction or the show is printed and
        // swallowed.
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Resets the browsing state first so the next show starts at the top level. State loss is
        // allowed, so a dismiss after the activity saved its state does not throw; with no
        // fragment manager, nothing is dismissed.
        onResetValue();
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the panel reference because the panel belongs to the destroyed window.
        moreRenameLayoutView = null;
        if (popupWindowClick != null && !isIntetntAdd) {
            popupWindowClick.close_window();
        }
    }

    /**
     * Forwards to popupWindowClick: true shows its window and false closes it; with no callback
     * set, nothing happens.
     */
    public void closeWindow(boolean isShow) {
        if (isShow) {
            if (null != popupWindowClick) {
                popupWindowClick.show_window();
            }
        } else {
            if (null != popupWindowClick) {
                popupWindowClick.close_window();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Add and upload both open the source chooser popup, anchored to the tapped view and
        // ivAdd.
        if (view.getId() == R.id.tk_iv_course_add || view.getId() == R.id.tk_tv_upload_file) {
            CourseChoosePopupWindow.getInstance().setPopupWindowClick(popupWindowClick);
            CourseChoosePopupWindow.getInstance().showPopupWindow(getActivity(), view, ivAdd);
        } else if (view.getId() == R.id.tv_course_search_cancle) {
            cl_title1.setVisibility(View.VISIBLE);
            if (selectedType == 0) {
                tvUse.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.VISIBLE);
                clUseCourse.setVisibility(View.VISIBLE);
                classArrayList.clear();
                courseAdapter.setSearchKey("");
                onEmptySwitch(false, 0);
                onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
            } else {
                onResetValue();
                if (selectedType == TAB_TYPE_SOURCE_CLASS) {
                    courseAdapter.setSearchKey("");
                    onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
                } else {
                    searchCourseAdapter.setSearchKey("");
                    CourseRequestUtil.getmInstance().onGetCourse("", index, pageNum, pid, isSelectedPersonalResource);
                }
            }
        } else if (view.getId() == R.id.tv_course_search_commit) {
            onSearchClick();
        } else if (view.getId() == R.id.tk_iv_course_clear_search) {
            etCourse.setText("");
            courseAdapter.setSearchKey("");
            ivClearSearch.setVisibility(View.GONE);
        } else if (view.getId() == R.id.page_iv_arrow || view.getId() == R.id.tk_tv_use) {
            ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
            ShareDoc media = WhiteBoardManager.getInstance().getCurrentMediaDoc();
            if (TextUtils.isEmpty(doc.getFilename()) && TextUtils.isEmpty(media.getFilename()))
                return;
            isTop = !isTop;
            ivArrow.setImageResource(isTop ? R.drawable.tk_icon_course_xiala_default : R.drawable.tk_icon_course_up_default);
            clUseCourse.setVisibility(isTop ? View.GONE : View.VISIBLE);
        } else if (view.getId() == R.id.tk_iv_use_del1) {// 切换到空白白板
            // During class, switching to the blank board requires drawing rights; before class
            // anyone may switch.
            if (RoomSession.isClassBegin) {
                if (!TKUserUtil.mySelf().isCanDraw())
                    return;
            }

            ShareDoc blank = WhiteBoardManager.getInstance().getmBlankShareDoc();
            // In class, the blank page is published to all users; before class it only changes the
            // local whiteboard.
            if (RoomSession.isClassBegin) {
                JSONObject obj = Packager.pageSendData(blank);
                if (TKUserUtil.mySelf().isCanDraw()) {
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), obj.toString(), true, null, null);
                }
            } else {
                WhiteBoardConfig.getsInstance().localChangeDoc(blank);
            }
            onUseCourse(blank, WhiteBoardManager.getInstance().getCurrentMediaDoc());
            courseAdapter.notifyDataSetChanged();

        } else if (view.getId() == R.id.tk_iv_use_del2) {//停止共享媒体
            // Stops the shared media. For an mp4 it also deletes the video whiteboard message and,
            // while full screen is on, the stream-media full-screen message, so other clients
            // leave those states. The strip then shows the current document with an empty media
            // item.
            if (RoomSession.isClassBegin) {
                if (!TKUserUtil.mySelf().isCanDraw())
                    return;
            }
            if (com.zalnotra.tools.Tools.isMp4(WhiteBoardManager.getInstance().getCurrentMediaDoc().getFiletype())) {
                TKRoomManager.getInstance().stopShareMedia();
                TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                JSONObject object = new JSONObject();
                try {
                    object.put("fullScreenType", "stream_media");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (RoomSession.fullScreen) {
                    TKRoomManager.getInstance().delMsg("FullScreen", "FullScreen", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString());
                }
            } else {
                TKRoomManager.getInstance().stopShareMedia();
            }
            onUseCourse(WhiteBoardManager.getInstance().getCurrentFileDoc(), new ShareDoc());
            courseAdapter.notifyDataSetChanged();

        } else if (view.getId() == R.id.tk_tv_use1) {
            // Scrolls the class list to the row whose file id matches the tag set in onUseCourse;
            // the loop does not stop at a match, so if several rows match, the last one is the
            // target.
            for (int i = 0; i < classArrayList.size(); i++) {
                if (classArrayList.get(i) == null || tvUse1.getTag() == null) {
                    continue;
                }
                if (tvUse1.getTag().equals(classArrayList.get(i).getFileid())) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        } else if (view.getId() == R.id.tk_tv_use2) {
            for (int i = 0; i < classArrayList.size(); i++) {
                if (classArrayList.get(i) == null || tvUse2.getTag() == null) {
                    continue;
                }
                if (tvUse2.getTag().equals(classArrayList.get(i).getFileid())) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        } else if (view.getId() == R.id.tv_title_personal) {//个人资料
            setSelectedPersonalResource();
        } else if (view.getId() == R.id.tv_title_public) {//公共资料
            selectedPublicType();
        } else if (view.getId() == R.id.tv_title_class) {//课堂课件
            courseAdapter.setSearchKey("");
            selecteClassType();
        } else if (view.getId() == R.id.tk_img_back) {
            if (fileFolderIdTemporaryList.size() <= 1) {
                fileFolderIdTemporaryList.clear();
                srlList.resetNoMoreData();
                srlListPersonal.resetNoMoreData();
                showUI(false);
                if (selectedType == TAB_TYPE_SOURCE_PERSONAL) {
                    setSelectedPersonalResource();
                } else if (selectedType == TAB_TYPE_SOURCE_PUBLIC) {
                    selectedPublicType();
                }
            } else {
                fileFolderIdTemporaryList.remove(fileFolderIdTemporaryList.size() - 1);
                if (pidTitles.size() > 0) {
                    pidTitles.remove(pidTitles.size() - 1);
                }
                index = "";
                pid = fileFolderIdTemporaryList.get(fileFolderIdTemporaryList.size() - 1);
                CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
            }
        }
    }

    /**
     * true switches to the folder header and hides the tab bar, the search bar and the in-use
     * strip; false restores them.
     */
    private void showUI(boolean isShow) {
        if (isShow) {
            llyt_file.setVisibility(View.VISIBLE);
            cl_title1.setVisibility(View.GONE);
            cl_title2.setVisibility(View.GONE);
            tvUse.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.GONE);
            clUseCourse.setVisibility(View.GONE);
        } else {
            llyt_file.setVisibility(View.GONE);
            cl_title1.setVisibility(View.VISIBLE);
            cl_title2.setVisibility(View.VISIBLE);
            tvUse.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            clUseCourse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public tab: clears personal mode, resets all browsing state and requests the top level.
     */
    private void selectedPublicType() {
        selectedType = TAB_TYPE_SOURCE_PUBLIC;
        isSelectedPersonalResource = false;
        chooseType();
        index = "";
        onResetValue();
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
    }

    /**
     * Personal tab: clears the folder and cursor and requests the top level of the personal list;
     * the search word and the folder stacks are left as they are.
     */
    private void setSelectedPersonalResource() {
        pid = "";
        selectedType = TAB_TYPE_SOURCE_PERSONAL;
        isSelectedPersonalResource = true;
        chooseType();
        index = "";
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
    }

    /**
     * The class tab needs no request: it shows the list already loaded and refreshes its rows.
     */
    private void selecteClassType() {
        selectedType = TAB_TYPE_SOURCE_CLASS;
        isSelectedPersonalResource = false;
        chooseType();
        if (classArrayList.size() != 0) {
            llEmpty.setVisibility(View.GONE);
            tk_rv_course_list_class.setVisibility(View.VISIBLE);
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Empty input does nothing beyond hiding the keyboard. Type 0 is the class tab, which is
     * filtered locally; the other tabs ask the server from the first page with the new word.
     */
    private void onSearchClick() {
        String key = etCourse.getText().toString();
        KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (selectedType == 0) {
            classArrayList = WhiteBoardConfig.getsInstance().getDocList();
            // Drops entries whose name is null or does not contain the word (case-sensitive); i--
            // keeps the index on the item that moved into the removed slot.
            for (int i = 0; i < classArrayList.size(); i++) {
                if (classArrayList.get(i).getFilename() == null || !classArrayList.get(i).getFilename().contains(key)) {
                    classArrayList.remove(i);
                    i--;
                }
            }
            courseAdapter.setSearchKey(key);
            // State 2 marks search results, so onUpdateRvCourse keeps the result label visible.
            onEmptySwitch(true, 2);
            onUpdateRvCourse(getContext(), classArrayList, 2);
            tvSearchResult.setVisibility(View.VISIBLE);
            // The count is passed to onSetKeyColor as the text to color.
            tvSearchResult.setText(onSetKeyColor("" + classArrayList.size()));
        } else {
            searchCourseAdapter.setSearchKey(key);
            courseBeanList.clear();
            searchCourseAdapter.notifyDataSetChanged();
            this.key = key;
            index = "";
            CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
        }
    }

    /**
     * Builds the result text from the class list size and colors the first place where key appears
     * in it; if the text were "3 results" and key "3", characters 0 to 1 would be colored. key is
     * expected to appear in the text.
     */
    public SpannableString onSetKeyColor(String key) {
        String result = getString(R.string.tk_tv_course_result, classArrayList.size());
        SpannableString spannableString = new SpannableString(result);
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.tk_course_state)), result.indexOf(key), result.indexOf(key) + key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    //根据是否搜索和身份 显示或隐藏 空页面相关UI
    public void onEmptySwitch(boolean fromSearch, int state) {
        // Only teachers see the empty-state image, text and upload button.
        if (!TKUserUtil.mySelf_isTeacher()) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            tvUploadFile.setVisibility(View.GONE);
            return;
        }
        int imgResId = fromSearch ? R.drawable.tk_cloud_search_none : R.drawable.tk_course_none;
        ivEmpty.setImageResource(imgResId);
        // In search mode, state 1 hides the image and picks the first not-found text; other search
        // states show the image with the general not-found text.
        ivEmpty.setVisibility(fromSearch && state == 1 ? View.GONE : View.VISIBLE);
        tvEmpty.setText(fromSearch ? (state == 1 ? R.string.tk_not_search_course1 : R.string.tk_not_search_course) : R.string.tk_not_course);
        //平板且非搜索时显示上传按钮
        if (Tools.isPad(getContext())) {
            tvUploadFile.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
        } else {
            tvUploadFile.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the in-use strip, sorts the list when it has more than one item, and shows it in
     * the class tab. The adapter is reused if it was built with the current context; otherwise a
     * new one is created around the list.
     */
    public void onUpdateRvCourse(Context context, List<ShareDoc> files, int state) {
        onUseCourse(WhiteBoardManager.getInstance().getCurrentFileDoc(), WhiteBoardManager.getInstance().getCurrentMediaDoc());
        if (files.size() > 1) {
            files = SortFileUtil.getInstance().toSort(1, RoomControler.courseSort(), files, true);
        }
        classArrayList = files;
        if (null != courseAdapter && courseAdapter.mContext == getContext()) {
            // Copying is skipped when the adapter already holds this same list, because clearing
            // it first would empty the data being copied.
            if (courseAdapter.getDocArrayList() != classArrayList) {
                courseAdapter.getDocArrayList().clear();
                courseAdapter.getDocArrayList().addAll(files);
            }
        } else {
            courseAdapter = new CourseAdapter(getContext(), files, R.layout.tk_class_course_item);
        }
        if (null != whiteBroad) {
            courseAdapter.setWhiteBroad(whiteBroad);
        }
        // The adapter is attached only once; later calls only notify it.
        if (null != tk_rv_course_list_class && tk_rv_course_list_class.getAdapter() == null) {
            tk_rv_course_list_class.setAdapter(courseAdapter);
        }
        // State 2 is a search result, which keeps the result label; other states hide it.
        if (state != 2 && null != tvSearchResult) {
            tvSearchResult.setVisibility(View.GONE);
        }
        courseAdapter.notifyDataSetChanged();
        if (null != llEmpty && context != null) {
            if (TabletDeviceUtil.isTabletDevice(context)) {//平板
                if (TKUserUtil.mySelf_isPatrol()) {
                    llEmpty.setVisibility(View.GONE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            } else {
                llEmpty.setVisibility(View.GONE);
            }
        }
        if (null != llEmpty && llEmpty.getVisibility() == View.VISIBLE && TKUserUtil.mySelf_isPatrol()) {
            tvUploadFile.setVisibility(View.GONE);
        }
    }

    /**
     * A media item replaces the media half of the strip and keeps the current document; a document
     * does the reverse. Media sharing restarts with the new file, while a document sends a
     * show-page signal carrying the current folder path, to all users in class or only to the
     * local peer before class.
     */
    public void onUseCourse(ShareDoc shareDoc) {
        onUseCourse(shareDoc.isMedia() ? WhiteBoardManager.getInstance().getCurrentFileDoc() : shareDoc, shareDoc.isMedia() ? shareDoc : WhiteBoardManager.getInstance().getCurrentMediaDoc());
        // File id 0 marks the blank board, which sits in no folder, so both folder paths are
        // cleared.
        if (shareDoc.getFileid() == 0) {
            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
            fileFolderIdTemporaryList.clear();
        }
        if (shareDoc.isMedia()) {
            WhiteBoardConfig.getsInstance().setCurrentMediaDoc(shareDoc);
            TKRoomManager.getInstance().stopShareMedia();
            String path = shareDoc.getSwfpath();
            if (path != null && !path.isEmpty()) {
                // "-1" is inserted before the extension of the server path: "/d/clip.mp4" becomes
                // "/d/clip-1.mp4". The request header, file server host and port are then prefixed
                // to it.
                int index = path.lastIndexOf('.');
                if (index != -1) {
                    int page = 1;
                    String servierPath = String.format("%s-%d%s",
                            path.substring(0, index),
                            page,
                            path.substring(index));
                    path = servierPath;
                    String mediapath = Config.REQUEST_HEADERS + WhiteBoardConfig.getsInstance().getFileServerUrl() + ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + path;
                    HashMap<String, Object> mediaAttrs = new HashMap<>();
                    mediaAttrs.put("filename", shareDoc.getFilename());
                    mediaAttrs.put("fileid", shareDoc.getFileid());
                    // Only mp4 files take the room's keep-player-open setting for pausing at the
                    // end; other media never pause when over.
                    if (com.zalnotra.tools.Tools.isMp4(shareDoc.getFiletype())) {
                        mediaAttrs.put("pauseWhenOver", RoomControler.isNotCloseVideoPlayer());
                    } else {
                        mediaAttrs.put("pauseWhenOver", false);
                    }
                    TKRoomManager.getInstance().startShareMedia(mediapath, com.zalnotra.tools.Tools.isMp4(shareDoc.getFiletype()), (RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToAll() : TKUserUtil.mySelf().getPeerId()), mediaAttrs);
                }
            }

        } else {
            // The folder path of the chosen document becomes the manager's in-use path and is
            // stored on the document, so it travels with the page data.
            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
            WhiteBoardManager.getInstance().getFileFolderIdList().addAll(fileFolderIdTemporaryList);
            shareDoc.setUseFileFolderIdList(WhiteBoardManager.getInstance().getFileFolderIdList());
            SendingSignalling.getInstance().sendShowPageWithChangeCourse((RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToAll() : TKUserUtil.mySelf().getPeerId()), Packager.pageSendData(shareDoc).toString(), RoomSession.isClassBegin);
            WhiteBoardConfig.getsInstance().setCurrentFileDoc(shareDoc);
        }
        // The search adapter gets the new path so it can mark the folders in use.
        if (null != searchCourseAdapter) {
            searchCourseAdapter.setUseFileFolderIdList(WhiteBoardManager.getInstance().getFileFolderIdList());
        }
    }

    /**
     * Converts the given layout to a bitmap now; the class adapter gets it on the next
     * onUpdateRvCourse.
     */
    public void setWhiteBroadView(RelativeLayout rl_course_screenshots) {
        this.whiteBroad = ViewUtils.viewConversionBitmap(rl_course_screenshots);
    }

    public void setPopupWindowClick(PopupWindowClick click) {
        this.popupWindowClick = click;
    }

    /**
     * fileId -1 clears the current media. The id goes only to the adapter of the active tab.
     */
    public void updateMediaDoc(long fileId) {
        if (fileId == -1) {
            WhiteBoardConfig.getsInstance().setCurrentMediaDoc(new ShareDoc());
        }
        if (selectedType == TAB_TYPE_SOURCE_CLASS) {
            if (null != courseAdapter) {
                courseAdapter.setLocalfileid(fileId);
            }
        } else {
            if (null != searchCourseAdapter) {
                searchCourseAdapter.setLocalfileid(fileId);
            }
        }
    }

    /**
     * Media attributes go only to the adapter of the active tab.
     */
    public void setShareMediaAttrs(Map<String, Object> atts) {
        if (selectedType == TAB_TYPE_SOURCE_CLASS) {
            if (null != courseAdapter) {
                courseAdapter.setShareMediaAttrs(atts);
            }
        } else {
            if (null != searchCourseAdapter) {
                searchCourseAdapter.setShareMediaAttrs(atts);
            }
        }
    }

    /**
     * Creates the class adapter on first use, taking the room document list when no class list
     * exists yet; later calls return the same adapter whatever context is passed.
     */
    public CourseAdapter getCourseAdapter(Context context) {
        if (courseAdapter == null) {
            if (classArrayList == null) {
                classArrayList = WhiteBoardConfig.getsInstance().getDocList();
            }
            courseAdapter = new CourseAdapter(context, classArrayList, R.layout.tk_class_course_item);
        }
        return courseAdapter;
    }

    @Override
    public void onDelectCourse() {
        // After confirmation: hides the panel and stops media sharing if the chosen item is the
        // media the class adapter marks as playing. It then either unbinds the item (file category
        // 1) or deletes the room file.
        Tools.showDialog(getActivity(), R.string.remind, getActivity().getString(R.string.sure_delect_file_media), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                if (moreRenameLayoutView != null) {
                    moreRenameLayoutView.setVisibility(View.GONE);
                }
                if (moreFile.isMedia() && moreFile.getFileid() == courseAdapter.getLocalfileid()) {
                    TKRoomManager.getInstance().stopShareMedia();
                }
                //如果是绑定的
                if (moreFile.getFilecategory() == 1) {
                    CourseRequestUtil.getmInstance().onCancleBindCourse(RoomInfo.getInstance().getSerial(), moreFile.getFileid() + "");
                } else {
                    WhiteBoardConfig.getsInstance().delRoomFile(RoomInfo.getInstance().getSerial(), moreFile.getFileid(), moreFile.isMedia(), RoomSession.isClassBegin);
                }
            }
        });
    }

    @Override
    public void onRenameCommit(String name) {
        // A non-empty name is sent with the old file type appended, so "lesson" for a pdf becomes
        // "lesson.pdf". The panel hides and the dialog closes either way.
        if (!TextUtils.isEmpty(name)) {
            CourseRequestUtil.getmInstance().onRenameCourse(moreFile.getFileid(), name + "." + moreFile.getFiletype());
        }
        moreRenameLayoutView.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void onRenameUi(boolean isShow) {
        // The main panel is hidden while the rename UI is up and shown again afterwards.
        if (isShow) {
            clCourse.setVisibility(View.VISIBLE);
        } else {
            clCourse.setVisibility(View.GONE);
        }
    }

    @Override
    public void fileUpSuccess() {
        // After an upload, the class list is rebuilt from the room document list.
        onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
    }

    public interface OnUpdateUseUiListener {
        void onUseCourse(ShareDoc shareDoc);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {//上拉加载更多
        // The cursor for the next page is the typeCategory and id of the last row, for example
        // "2_381"; with no rows it starts from the first page.
        if (courseBeanList.size() > 0) {
            index = courseBeanList.get(courseBeanList.size() - 1).getTypeCategory() + "_" + courseBeanList.get(courseBeanList.size() - 1).getId();//课件分类_课件id
        } else {
            index = "";
        }
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {//下拉更新
        // Pull-down restarts from the first page of the same folder and search word.
        index = "";
        CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, isSelectedPersonalResource);
    }

    @Override
    public void onSuccess(List<SearchCourseBean> shareDocList, int fileCount) {
        if (getContext() == null) {
            return;
        }
        if (!getDialog().isShowing()) {
            return;
        }
        srlListPersonal.finishRefresh();
        srlList.finishRefresh();
        srlListPersonal.finishLoadMore();
        srlList.finishLoadMore();
        if (shareDocList.size() < pageNum) {
            if (isSelectedPersonalResource) {
                srlListPersonal.finishLoadMoreWithNoMoreData();
            } else {
                srlList.finishLoadMoreWithNoMoreData();
            }
        }
        if (TextUtils.isEmpty(index)) {
            courseBeanList.clear();
        }
        courseBeanList.addAll(shareDocList);
        if (courseBeanList.size() == 0) {//无数据时隐藏列表
            if (isSelectedPersonalResource) {
                rvCourseListPersonal.setVisibility(View.GONE);
            } else {
                rvCourseList.setVisibility(View.GONE);
            }
        } else {
            if (isSelectedPersonalResource) {
                rvCourseListPersonal.setVisibility(View.VISIBLE);
                rvCourseList.setVisibility(View.GONE);
            } else {
                rvCourseListPersonal.setVisibility(View.GONE);
                rvCourseList.setVisibility(View.VISIBLE);
            }
        }
        searchCourseAdapter.notifyDataSetChanged();
        // Keeps the folder header on the title of the innermost folder.
        if (pidTitles.size() > 0) {
            tv_title_file.setText(pidTitles.get(pidTitles.size() - 1));
        }
    }

    @Override
    public void onBindSuccess() {
        if (searchCourseAdapter != null) {
            searchCourseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(boolean isSearch, String msg) {
        srlList.finishLoadMore();
        srlListPersonal.finishLoadMore();
        srlList.finishRefresh();
        srlListPersonal.finishRefresh();
        onSuccess(new ArrayList<>(), 0);
    }


    /**
     * Callbacks for the add-source popup and for showing or closing the host window; set through
     * setPopupWindowClick.
     */
    public interface PopupWindowClick {
        void choose_photo();

        void take_photo();

        void chooseFile();

        void close_window();

        void show_window();
    }

    /**
     * Updates the "in use" strip for one document and one media item. useCount is the number of
     * non-empty filenames: 0 when neither has a name, 1 when one does, 2 when both do. A document
     * with a folder-id list pushes that list into WhiteBoardManager before the null check on the
     * views, so the list is updated even when the view has not been created yet.
     */
    public void onUseCourse(ShareDoc filedoc, ShareDoc mediadoc) {
        if (filedoc.getUseFileFolderIdList() != null && !filedoc.getUseFileFolderIdList().isEmpty()) {//如果有fileFolderList，直接拿去用
            WhiteBoardManager.getInstance().setFileFolderIdList(filedoc.getUseFileFolderIdList());
        }

        if (tvUse2 == null) {
            return;
        }
        int useCount = TextUtils.isEmpty(filedoc.getFilename()) ? TextUtils.isEmpty(mediadoc.getFilename()) ? 0 : 1 : TextUtils.isEmpty(mediadoc.getFilename()) ? 1 : 2;
        if (tvUse != null) {
            if (getActivity() != null) {
                tvUse.setText(getActivity().getString(R.string.tk_course_use1, useCount));
            }
        }
        if (useCount == 0) {
            ivArrow.setImageResource(R.drawable.tk_icon_xiala_default);
            clUseCourse.setVisibility(View.GONE);
            return;
        }
        tvUse2.setVisibility(useCount == 2 ? View.VISIBLE : View.GONE);
        ivUse2.setVisibility(useCount == 2 ? View.VISIBLE : View.GONE);
        tvUse1.setTag(TextUtils.isEmpty(filedoc.getFilename()) ? mediadoc.getFileid() : filedoc.getFileid());
        tvUse1.setText(TextUtils.isEmpty(filedoc.getFilename()) ? mediadoc.getFilename() : filedoc.getFilename());
        // File id 0 is the blank board, which is labeled with the shared-pad string instead of a
        // name.
        if (filedoc.getFileid() == 0) {
            tvUse1.setText(R.string.share_pad);
        }
        // When only media is in use, the first slot shows the audio icon for files that are not
        // mp4; otherwise it shows the general in-use icon.
        ivUse1.setImageResource((TextUtils.isEmpty(filedoc.getFilename()) && !com.zalnotra.tools.Tools.isMp4(mediadoc.getFiletype()) ? R.drawable.tk_ic_course_mp3_use : R.drawable.tk_ic_course_use));
        if (useCount == 2) {
            tvUse2.setTag(mediadoc.getFileid());
            tvUse2.setText(mediadoc.getFilename());
            ivUse2.setImageResource(com.zalnotra.tools.Tools.isMp4(mediadoc.getFiletype()) ? R.drawable.tk_ic_course_use : R.drawable.tk_ic_course_mp3_use);
        }
    }

    /**
     * Requests the room's file list; a failed request is ignored.
     */
    private void getRoomFile() {
        TKLiveApi.getInstance().requestRoomFile(
                new TKBaseResponseCallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        onFileList(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, String responseBody) {
                    }
                });
    }

    /**
     * Parses the reply and marks each file as being on page 1, with type flags set from fileprop
     * (2 dynamic PPT, 0 general, 3 H5). Each file is then added to the manager and the class list
     * is refreshed. An empty or missing list changes nothing.
     */
    private void onFileList(String responseBody) {
        Gson gson = new Gson();
        ShareDocWrapper docWrapper = gson.fromJson(responseBody, ShareDocWrapper.class);
        List<ShareDoc> files = docWrapper.getRoomfile();
        if (files != null && files.size() > 0) {
            for (ShareDoc filedoc : files) {
                filedoc.setCurrentPage(1);
                filedoc.setMedia(filedoc.getIsMedia());
                filedoc.setDynamicPPT(filedoc.getFileprop() == 2);
                filedoc.setGeneralFile(filedoc.getFileprop() == 0);
                filedoc.setH5Docment(filedoc.getFileprop() == 3);
                WhiteBoardManager.getInstance().addDocList(filedoc);
            }
            onUpdateRvCourse(getContext(), WhiteBoardManager.getInstance().getDocList(), 0);
        }
    }

    /**
     * Styles the tab bar for selectedType. Every tab is first reset to normal weight, dim color
     * and base size (18 on a pad, 14 otherwise), and all lists and the strip are hidden. The
     * active tab is then made bold, white and larger (22 or 18), and its own list is shown; only
     * the class tab shows the in-use strip.
     */
    private void chooseType() {
        if (Tools.isPad(getContext())) {
            tv_title_class.setTextSize(18);
            tv_title_personal.setTextSize(18);
            tv_title_public.setTextSize(18);
        } else {
            tv_title_class.setTextSize(14);
            tv_title_personal.setTextSize(14);
            tv_title_public.setTextSize(14);
        }
        srlList.setVisibility(View.GONE);
        srlListPersonal.setVisibility(View.GONE);
        tv_title_class.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_personal.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_public.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_class.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_title_personal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_title_public.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tk_rv_course_list_class.setVisibility(View.GONE);
        tvUse.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        clUseCourse.setVisibility(View.GONE);
        switch (selectedType) {
            case TAB_TYPE_SOURCE_CLASS:
                if (Tools.isPad(getContext())) {
                    tv_title_class.setTextSize(22);
                } else {
                    tv_title_class.setTextSize(18);
                }
                tv_title_class.setTextColor(getContext().getColor(R.color.white));
                tv_title_class.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvUse.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.VISIBLE);
                clUseCourse.setVisibility(View.VISIBLE);
                break;
            case TAB_TYPE_SOURCE_PUBLIC:
                if (Tools.isPad(getContext())) {
                    tv_title_public.setTextSize(22);
                } else {
                    tv_title_public.setTextSize(18);
                }
                srlList.setVisibility(View.VISIBLE);
                tv_title_public.setTextColor(getContext().getColor(R.color.white));
                tv_title_public.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case TAB_TYPE_SOURCE_PERSONAL:
                if (Tools.isPad(getContext())) {
                    tv_title_personal.setTextSize(22);
                } else {
                    tv_title_personal.setTextSize(18);
                }
                srlListPersonal.setVisibility(View.VISIBLE);
                tv_title_personal.setTextColor(getContext().getColor(R.color.white));
                tv_title_personal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            default:
                break;
        }
    }
}
