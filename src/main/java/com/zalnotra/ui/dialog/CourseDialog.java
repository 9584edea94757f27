/*
 * Shows the room's courseware panel as a dialog fragment anchored at the bottom right, with up to
 * three tabs (class, personal and public), a paged and searchable file list, folder navigation
 * with a breadcrumb, and a strip naming the document and media now in use. A tab click sets
 * selectedType, then switchType restyles the tabs, resetAll clears paging, search and folder
 * state, and switchData fetches a page: the class tab through TKLiveApi with its own callback, the
 * other two through CourseRequestUtil, whose onSuccess and onFailure land in this class. Both
 * paths fill currentDocList, which the adapter renders; index is the page cursor, and pid,
 * fileFolderIdTemporaryList and pidTitles form the folder stack. Choosing an entry reaches
 * onUseCourse, which updates WhiteBoardManager, starts or stops shared media and sends page
 * signalling to the room. The rename and delete overlay reports back through its listener, acting
 * on the shareDoc field set when an item's more button was tapped.
 */
package com.zalnotra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.talmeno.utils.ChangeCourseFileUtil;
import com.zalnotra.R;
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
import com.zalnotra.tools.ScreenScale;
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

import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Serves as its own click listener, rename/delete overlay listener, upload-success hook,
 * CourseRequestUtil response callback and load-more listener, so every one of these callbacks
 * reads and writes the same fields below.
 */
public class CourseDialog extends DialogFragment implements View.OnClickListener, CourseMoreRenameLayoutView.onCourseDelectRenameLisitener, ChangeCourseFileUtil.uploadFileSuccess, CourseRequestUtil.onResponseCall, OnRefreshLoadMoreListener {

    private ConstraintLayout clCourse;
    private EditText etCourse;
    private ConstraintLayout clUseCourse;
    private RecyclerView rvCourseList;
    private SmartRefreshLayout smartRefreshLayout;
    private SearchCourseAdapter courseAdapter;
    private Bitmap whiteBroad;
    private ImageView ivUse1, ivUse2;
    private TextView tvUse1, tvUse2, tvUse;
    private ShareDoc shareDoc;
    private LinearLayoutManager linearLayoutManager;
    private CourseMoreRenameLayoutView moreRenameLayoutView;
    /**
     * key is the search text sent with requests; index is the page cursor for the next request,
     * where null or empty means the first page; currentIndex is the cursor the last response
     * returned; pid is the folder being listed, empty at a tab's root. onLoadMore copies
     * currentIndex into index, and onRefresh and the reset methods set index back to empty.
     */
    private String key, index, currentIndex, pid;
    /**
     * isTop true means the in-use strip is collapsed; isIntetntAdd is set false in onCreateView
     * and, while false, lets onDestroyView call close_window on the host.
     */
    private boolean isTop = false, isIntetntAdd;
    private LinearLayout llEmpty;
    private ImageView ivEmpty;
    private TextView tvEmpty, tvUploadFile;
    private ImageView ivAdd;
    /**
     * Page size passed with both request paths, so each response holds at most 15 entries.
     */
    private final int pageNum = 15;
    private PopupWindowClick popupWindowClick;
    private ImageView ivArrow, ivClearSearch;
    private TextView tvSearchResult;
    /**
     * List that local search, the in-use jump buttons and changDocData work on; each
     * onUpdateRvCourse call and notifyDataChangeOnlyAudioRoom replace it.
     */
    private List<ShareDoc> classDocList;
    private ConstraintLayout cl_title1, cl_title2;
    private TextView tv_file_folder_title, tv_title_class, tv_title_public, tv_title_personal, tv_title_file;
    private ImageView tk_img_back;
    private View view;
    private LinearLayout llyt_file;
    /**
     * Titles of the opened folders, one per level and kept in step with fileFolderIdTemporaryList;
     * the last entry is the folder heading and the breadcrumb is built from the last two.
     */
    private final List<String> pidTitles = new ArrayList<>();
    /**
     * Stack of opened folder ids, root first; empty means the tab's root list is shown, and many
     * checks below use isEmpty to tell the root from a sub-folder.
     */
    private final ArrayList<String> fileFolderIdTemporaryList = new ArrayList<>();
    /**
     * List the adapter is created with in initAdapter; every method here clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    private List<ShareDoc> currentDocList = new ArrayList<>();
    /**
     * Copy of the full list taken when the only-files filter is switched on, copied back into
     * currentDocList when it is switched off.
     */
    private List<ShareDoc> currentDocAllList = new ArrayList<>();
    /**
     * Holds one of the three TAB_TYPE_SOURCE constants below; it picks the request path in
     * switchData and is also passed to CourseRequestUtil and to the adapter.
     */
    private int selectedType = 0;
    public static final int TAB_TYPE_SOURCE_CLASS = 0;
    public static final int TAB_TYPE_SOURCE_PERSONAL = 1;
    public static final int TAB_TYPE_SOURCE_PUBLIC = 2;
    private boolean isGuide;
    private int height;
    private LinearLayout layoutOnlyFile;
    private TextView tvOnlyFile, tvAllFile;

    private boolean isOnlyShowFile = false;

    public CourseDialog() {

    }

    /**
     * volatile so a thread reading the field outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile CourseDialog mInstance;

    /**
     * Lazily creates one shared dialog; the second null check inside the lock keeps two threads
     * that both saw null from each creating one. The public constructor can still create other
     * instances.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme set here is read back through getTheme in onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.Base_AlertDialog);

    }

    /**
     * Inflates the panel, wires each clickable view to onClick, sets up the refresh layout for
     * load-more only, picks which tabs show from room settings and the user's role, registers this
     * fragment for request and upload callbacks, then loads the class tab.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tk_fragment_course_dialog, container, false);
        // Scales the inflated layout for the screen, keyed by the class name plus the root view
        // id.
        ScreenScale.scaleView(view, "CourseDialog" + view.getId());
        // Screen height is read once here and reused as the window height in onActivityCreated and
        // the panel height in onResume.
        height = ScreenScale.getScreenHeight(getContext());
        isIntetntAdd = false;
        llyt_file = view.findViewById(R.id.llyt_file);

        tk_img_back = view.findViewById(R.id.tk_img_back);
        tv_title_file = view.findViewById(R.id.tv_title_file);

        clCourse = view.findViewById(R.id.tk_cl_course);
        clCourse.setBackgroundResource(R.color.tk_tv_course_bg);

        cl_title1 = view.findViewById(R.id.cl_title1);
        cl_title2 = view.findViewById(R.id.cl_title2);
        tv_file_folder_title = view.findViewById(R.id.tk_tv_file_folder_title);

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
        tvUploadFile = view.findViewById(R.id.tk_tv_upload_file);
        View view_space = view.findViewById(R.id.view_space);
        View view_space1 = view.findViewById(R.id.view_space1);
        tv_title_class = view.findViewById(R.id.tv_title_class);
        tv_title_public = view.findViewById(R.id.tv_title_public);
        tv_title_personal = view.findViewById(R.id.tv_title_personal);
        rvCourseList = view.findViewById(R.id.tk_rv_course_list);
        smartRefreshLayout = view.findViewById(R.id.tk_srl_course_list);
        llEmpty = view.findViewById(R.id.tk_ll_empty);
        etCourse = view.findViewById(R.id.tk_et_course);
        layoutOnlyFile = view.findViewById(R.id.tk_layout_only_file);
        tvOnlyFile = view.findViewById(R.id.tk_tv_only_show_file);
        tvAllFile = view.findViewById(R.id.tk_tv_show_all);
        layoutOnlyFile.setOnClickListener(this);
        tvOnlyFile.setOnClickListener(this);
        tvAllFile.setOnClickListener(this);
        tv_title_personal.setOnClickListener(this);
        tv_title_public.setOnClickListener(this);
        tv_title_class.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(getContext());
        rvCourseList.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is turned off and load-more on, so the footer gesture is the user's way
        // of paging through onLoadMore.
        smartRefreshLayout.setOnRefreshLoadMoreListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);

        tk_img_back.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
        tvUse1.setOnClickListener(this);
        tvUse2.setOnClickListener(this);
        tvUse.setOnClickListener(this);

        view.findViewById(R.id.tk_iv_use_del1).setOnClickListener(this);
        view.findViewById(R.id.tk_iv_use_del2).setOnClickListener(this);

        // The clear button starts hidden; afterTextChanged shows it once the search box holds
        // text.
        ivClearSearch.setVisibility(View.GONE);
        ivClearSearch.setOnClickListener(this);
        view.findViewById(R.id.tv_course_search_cancle).setOnClickListener(this);
        view.findViewById(R.id.tv_course_search_commit).setOnClickListener(this);
        view.findViewById(R.id.tk_iv_only_show_file).setOnClickListener(this);
        tvUploadFile.setOnClickListener(this);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch first closes the rename overlay, then the only-files popup, each
                // consuming the event; only when neither is open does a touch outside clCourse
                // close the dialog. Every path returns true, so the root view never passes touches
                // on.
                if (moreRenameLayoutView != null && moreRenameLayoutView.getVisibility() == View.VISIBLE) {
                    moreRenameLayoutView.setVisibility(View.GONE);
                    return true;
                }
                if (layoutOnlyFile != null && layoutOnlyFile.getVisibility() == View.VISIBLE) {
                    layoutOnlyFile.setVisibility(View.GONE);
                    return true;
                }
                if (!Tools.isInView(event, clCourse)) {
                    dismiss();
                }
                return true;
            }
        });


        etCourse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Visibility is only set when it would change, so typing further characters does
                // no extra work.
                if (!TextUtils.isEmpty(editable.toString()) && ivClearSearch.getVisibility() != View.VISIBLE) {
                    ivClearSearch.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable.toString()) && ivClearSearch.getVisibility() != View.GONE) {
                    ivClearSearch.setVisibility(View.GONE);
                }
            }
        });
        etCourse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the commit button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
                    searchDocList();
                    return true;
                }
                // A hardware Enter is consumed without searching.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });


        // Starts with the non-search empty state: course-none image and text, upload button only
        // on pads.
        onEmptySwitch(false, 0);

        // Fills currentDocList and builds the adapter from the local class list so content shows
        // before any request returns; inside onUpdateRvCourse that only happens while selectedType
        // is the class tab and no folder is open.
        onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
        if (RoomControler.isShowPersonalResources()) {
            tv_title_personal.setVisibility(View.VISIBLE);
            view_space1.setVisibility(View.VISIBLE);
        } else {
            tv_title_personal.setVisibility(View.GONE);
            view_space1.setVisibility(View.GONE);
        }

        if (RoomControler.isRelatedBackgrounCourseware()) {
            view_space.setVisibility(View.VISIBLE);
            tv_title_public.setVisibility(View.VISIBLE);
        } else {
            view_space.setVisibility(View.GONE);
            tv_title_public.setVisibility(View.GONE);
        }

        // Students and auditors see only the class tab, whatever the room settings above chose.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) {
            tv_title_personal.setVisibility(View.GONE);
            view_space1.setVisibility(View.GONE);
            view_space.setVisibility(View.GONE);
            tv_title_public.setVisibility(View.GONE);
        }

        selectedType = TAB_TYPE_SOURCE_CLASS;

        if (WhiteBoardManager.getInstance().getDocList().size() <= 2) {
            switchData();
        }
        // Registers this fragment to receive CourseRequestUtil responses, which the personal and
        // public tabs rely on, and upload completion, which reloads the class list.
        CourseRequestUtil.getmInstance().setOnResponseCall(this);
        ChangeCourseFileUtil.setUploadSuccess(this);
        // resetData in the previous onDestroyView emptied index, pid and key, so this fetches the
        // first page of the class root.
        switchType();
        switchData();

        return view;
    }

    /**
     * 在OnDismissListner中设置消失后的事件
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Takes the adapter out of folder mode before the dialog goes away, so the next showing
        // starts at the root.
        if (courseAdapter != null) {
            courseAdapter.setSecondaryPage(false);
        }
        super.onDismiss(dialog);
    }

    /**
     * 创建dialog，抬起手指时点在"只显示文件"弹层外则隐藏弹层
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // dispatchTouchEvent sees each touch before any child view does; the popup check runs only
        // on ACTION_UP and the event is still passed on unchanged.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP && layoutOnlyFile != null && layoutOnlyFile.getVisibility() == View.VISIBLE && !Tools.isInView(ev, layoutOnlyFile)) {
                    layoutOnlyFile.setVisibility(View.GONE);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
    }

    /**
     * Finds the on-screen child for an adapter position: children are laid out from the first
     * visible position, so position p is child p minus first, e.g. first visible 4 and position 7
     * give child 3. Returns null when no adapter is set.
     */
    private View getViewByPosition(@NonNull RecyclerView recyclerview, int pos, LinearLayoutManager linearLayoutManager) {
        final int firstListItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        final int lastListItemPosition = firstListItemPosition + recyclerview.getChildCount() - 1;

        SearchCourseAdapter adapter = (SearchCourseAdapter) recyclerview.getAdapter();
        if (adapter == null) {
            return null;
        }
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return recyclerview.getChildAt(pos);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return recyclerview.getChildAt(childIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Panel width is 442/1024 of the screen width, e.g. 884 px on a 2048 px wide screen;
        // multiplying before dividing keeps the integer result from truncating to 0.
        RelativeLayout.LayoutParams cl_layoutParams = (RelativeLayout.LayoutParams) clCourse.getLayoutParams();
        cl_layoutParams.width = 442 * ScreenScale.getScreenWidth(getContext()) / 1024;
        cl_layoutParams.height = height;
        clCourse.setLayoutParams(cl_layoutParams);
    }


    /**
     * 设置dialog窗口大小及位置
     **/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog is non-null here because onCreateDialog has already run for this showing.
        Window dialogWindow = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);//dialog外点击取消弹框
        //设置背景透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.0f;//设置灰色度，0表示透明
        // The stored flag is also passed to CourseMoreRenameLayoutView when the overlay is first
        // created.
        isGuide = SharePreferencesHelper.get(getActivity(), "courseFunctionGuide", false);
        if (isGuide) {
            lp.width = ScreenScale.getScreenWidth(getActivity());
            lp.height = height;
        } else {
            lp.width = ScreenScale.getScreenWidth(getActivity());
            lp.height = height;
        }
        // Assigning flags leaves FLAG_NOT_TOUCH_MODAL as the only flag in these attributes, so
        // touches outside the window reach the activity behind it.
        lp.windowAnimations = R.style.three_popup_animation;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 先移除Fragment再显示
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing this fragment first lets the shared instance be shown again without an
        // already-added error; any exception is printed and swallowed, leaving the dialog hidden.
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 允许状态丢失地关闭，避免IllegalStateException
     */
    @Override
    public void dismiss() {
        // Without a fragment manager the fragment is not attached, so the call does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 重置数据并通知关闭弹窗
     */
    @Override
    public void onDestroyView() {
        // Clears the folder and paging state so the shared instance starts fresh next time, and
        // drops the overlay reference because that overlay lives in this dialog's window; the host
        // hears close_window unless isIntetntAdd is set.
        super.onDestroyView();
        resetData();
        moreRenameLayoutView = null;
        if (popupWindowClick != null && !isIntetntAdd) {
            popupWindowClick.close_window();
        }
    }


    /**
     * Dispatches on view id. Tab and navigation branches keep one order: change state, restyle
     * with switchType, reset with resetAll or resetSecondaryPgae, then switchData to fetch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_iv_course_add || v.getId() == R.id.tk_tv_upload_file) {
            // Forwards the host's PopupWindowClick to the chooser popup and anchors it at the add
            // button, whichever of the two views was tapped.
            CourseChoosePopupWindow.getInstance().setPopupWindowClick(popupWindowClick);
            CourseChoosePopupWindow.getInstance().showPopupWindow(getActivity(), view, ivAdd);
        } else if (v.getId() == R.id.tv_course_search_cancle) {
            // Cancelling clears the search box and key, then refetches the current tab or folder
            // without a key.
            resetSearch();

            onEmptySwitch(false, 0);
            switchData();
        } else if (v.getId() == R.id.tv_course_search_commit) {
            searchDocList();
        } else if (v.getId() == R.id.tk_iv_course_clear_search) {
            // Only the text and the adapter's highlight are cleared here; the list is not
            // refetched until cancel or a new search.
            etCourse.setText("");
            courseAdapter.setSearchKey("");
            ivClearSearch.setVisibility(View.GONE);
        } else if (v.getId() == R.id.page_iv_arrow || v.getId() == R.id.tk_tv_use) {
            // Toggles the in-use strip; nothing happens while neither the current document nor the
            // current media has a file name.
            ShareDoc fileDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
            ShareDoc mediaDoc = WhiteBoardManager.getInstance().getCurrentMediaDoc();
            if (TextUtils.isEmpty(fileDoc.getFilename()) && TextUtils.isEmpty(mediaDoc.getFilename())) {
                return;
            }
            isTop = !isTop;
            ivArrow.setImageResource(isTop ? R.drawable.tk_icon_course_xiala_default : R.drawable.tk_icon_course_up_default);
            clUseCourse.setVisibility(isTop ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.tk_iv_use_del1) {
            // Allowed before class starts, or during class for a user who can draw.
            if (!RoomSession.isClassBegin || TKUserUtil.mySelf().isCanDraw()) {
                // During class the blank page is announced to everyone through a ShowPage message;
                // before class it is only swapped in locally.
                ShareDoc blank = WhiteBoardManager.getInstance().getmBlankShareDoc();
                if (RoomSession.isClassBegin) {
                    JSONObject object = Packager.pageSendData(blank);
                    if (TKUserUtil.mySelf().isCanDraw()) {
                        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, null, null);
                    }
                } else {
                    WhiteBoardConfig.getsInstance().localChangeDoc(blank);
                }

                // Keeps the media slot and shows the blank document in the first slot of the
                // strip.
                onUseCourse(blank, WhiteBoardManager.getInstance().getCurrentMediaDoc());
                courseAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.tk_iv_use_del2) {
            if (!RoomSession.isClassBegin || TKUserUtil.mySelf().isCanDraw()) {
                ShareDoc media = WhiteBoardManager.getInstance().getCurrentMediaDoc();
                // For an mp4 the VideoWhiteboard message is also deleted for everyone, alongside
                // stopping the share.
                if (Tools.isMp4(media.getFiletype())) {
                    TKRoomManager.getInstance().stopShareMedia();
                    TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                } else {
                    TKRoomManager.getInstance().stopShareMedia();
                }
                // An empty ShareDoc clears the media slot of the strip.
                onUseCourse(WhiteBoardManager.getInstance().getCurrentFileDoc(), new ShareDoc());
                courseAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.tk_tv_use1) {
            // Scrolls to the entry whose file id matches the tag onUseCourse put on this label;
            // the loop does not stop, so the last match wins.
            for (int i = 0; i < classDocList.size(); i++) {
                if (classDocList.get(i) != null && tvUse1.getTag() != null && tvUse1.getTag().equals(classDocList.get(i).getFileid())) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        } else if (v.getId() == R.id.tk_tv_use2) {
            for (int i = 0; i < classDocList.size(); i++) {
                if (classDocList.get(i) != null && tvUse2.getTag() != null && tvUse2.getTag().equals(classDocList.get(i).getFileid())) {
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                }
            }
        } else if (v.getId() == R.id.tv_title_personal) {
            selectedType = TAB_TYPE_SOURCE_PERSONAL;

            switchType();
            resetAll();
            switchData();
        } else if (v.getId() == R.id.tv_title_public) {
            selectedType = TAB_TYPE_SOURCE_PUBLIC;

            switchType();
            resetAll();
            switchData();
        } else if (v.getId() == R.id.tv_title_class) {
            selectedType = TAB_TYPE_SOURCE_CLASS;

            switchType();
            resetAll();
            switchData();
        } else if (v.getId() == R.id.tk_img_back) {
            // At depth one or at the root this returns to the root; deeper it pops one level, e.g.
            // stack [A, B, C] becomes [A, B] with pid B, and the heading shows the title now last.
            if (fileFolderIdTemporaryList.size() <= 1) {
                resetAll();
            } else {
                fileFolderIdTemporaryList.remove(fileFolderIdTemporaryList.size() - 1);
                courseAdapter.setSecondaryPage(true);
                pid = fileFolderIdTemporaryList.get(fileFolderIdTemporaryList.size() - 1);
                if (pidTitles.size() > 0) {
                    pidTitles.remove(pidTitles.size() - 1);
                }
                if (pidTitles.size() > 0) {
                    tv_title_file.setText(pidTitles.get(pidTitles.size() - 1));
                }
                resetSecondaryPgae();
            }

            // Runs after either branch, fetching the first page of the folder or root just
            // selected.
            switchData();
        } else if (v.getId() == R.id.tk_iv_only_show_file) {
            // Marks the current choice in the popup before showing it.
            onlyShowFileUI();
            layoutOnlyFile.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tk_tv_only_show_file) {
            // The flag is set before isOnlyShowFile() runs, because that method reads it to decide
            // whether to filter or restore.
            isOnlyShowFile = true;
            onlyShowFileUI();
            isOnlyShowFile();
        } else if (v.getId() == R.id.tk_tv_show_all) {
            isOnlyShowFile = false;
            onlyShowFileUI();
            isOnlyShowFile();
        }
    }

    /**
     * Requests one class-tab page with the current key, cursor, page size and folder, and updates
     * the list when the response arrives.
     */
    private void getRoomFile() {
        TKLiveApi.getInstance().requestRoomFile(new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                // The response body is parsed as JSON into ShareDocWrapper.
                ShareDocWrapper shareWrapper = new Gson().fromJson(data, ShareDocWrapper.class);
                // A last-page response disables further load-more until resetNoMoreData runs in a
                // reset.
                if (shareWrapper.getIsLastPage() == 1) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                currentIndex = shareWrapper.getIndex();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                // Inside a folder, or on a later page, the response goes to refreshClassFile; the
                // root's first page is merged into WhiteBoardManager's list instead and the view
                // rebuilt from that list.
                if (!fileFolderIdTemporaryList.isEmpty() || !TextUtils.isEmpty(index)) {
                    refreshClassFile(shareWrapper);
                } else {
                    List<ShareDoc> shareDocList = shareWrapper.getRoomfile();
                    if (shareDocList != null && shareDocList.size() > 0) {
                        for (ShareDoc shareDoc : shareDocList) {
                            // Each root document starts on page 1 and takes its media flag from
                            // the response field.
                            shareDoc.setCurrentPage(1);
                            shareDoc.setMedia(shareDoc.getIsMedia());
                            WhiteBoardManager.getInstance().addDocList(shareDoc);
                        }
                    }
                    onUpdateRvCourse(getContext(), WhiteBoardManager.getInstance().getDocList(), 0);
                }
                // Runs after either branch so the entry now in use is highlighted.
                setUsedFile();
            }

            // Only stops the spinners; the list keeps whatever it showed.
            @Override
            public void onFailure(int errorCode, String msg) {
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        }, key, index, pageNum, pid);
    }

    /**
     * Drops responses that arrive after the fragment is detached or the dialog is hidden.
     */
    private void refreshClassFile(ShareDocWrapper shareDocWrapper) {
        if (getContext() == null || !getDialog().isShowing()) {
            return;
        }
        // An empty cursor marks a first page, which replaces the list; later pages append to it.
        if (TextUtils.isEmpty(index)) {
            currentDocList.clear();
        }
        currentDocList.addAll(shareDocWrapper.getRoomfile());
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the root entry that holds what is in use: a file whose id matches the current
     * document, or else the current media, or a folder whose id is the first in
     * WhiteBoardManager's folder list. A matched folder replaces compareId, and isSelected stays
     * false when only a folder matched.
     */
    private void setUsedFile() {
        if (selectedType != TAB_TYPE_SOURCE_CLASS) {
            return;
        }
        // Inside a folder nothing is highlighted.
        if (!fileFolderIdTemporaryList.isEmpty()) {
            courseAdapter.setUsedFileId(false, "");
            return;
        }
        boolean isSelected = false;
        ShareDoc localFileDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
        ShareDoc localMediaDoc = WhiteBoardManager.getInstance().getCurrentMediaDoc();
        ArrayList<String> fileFolderIdList = WhiteBoardManager.getInstance().getFileFolderIdList();
        String compareId = "";

        if (localFileDoc != null) {
            compareId = localFileDoc.getFileid();
        } else if (localMediaDoc != null) {
            compareId = localMediaDoc.getFileid();
        }
        for (int i = 0; i < currentDocList.size(); i++) {
            ShareDoc doc = currentDocList.get(i);

            String uerId = doc.getFileid();
            if (doc.isFile()) {
                if (TextUtils.equals(compareId, uerId)) {
                    isSelected = true;
                }
            } else {
                if (fileFolderIdList.size() > 0) {
                    String docId = fileFolderIdList.get(0);
                    if (TextUtils.equals(uerId, docId)) {
                        compareId = docId;
                    }
                }
            }
        }
        courseAdapter.setUsedFileId(isSelected, compareId);
    }


    /**
     * The active choice is blue and not clickable, the other black and clickable, so the same
     * choice cannot be applied twice in a row.
     */
    private void onlyShowFileUI() {
        if (isOnlyShowFile) {

            tvOnlyFile.setClickable(false);
            tvAllFile.setClickable(true);
            tvOnlyFile.setTextColor(Color.BLUE);
            tvAllFile.setTextColor(Color.BLACK);
        } else {
            tvOnlyFile.setClickable(true);
            tvAllFile.setClickable(false);
            tvOnlyFile.setTextColor(Color.BLACK);
            tvAllFile.setTextColor(Color.BLUE);
        }

    }

    /**
     * true shows the root header and the in-use strip; false shows the folder header instead,
     * keeping cl_title2 only on the class tab.
     */
    private void showClassRoot(boolean is) {
        if (is) {
            llyt_file.setVisibility(View.GONE);
            cl_title1.setVisibility(View.VISIBLE);
            cl_title2.setVisibility(View.VISIBLE);
            tvUse.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            clUseCourse.setVisibility(View.VISIBLE);
        } else {
            llyt_file.setVisibility(View.VISIBLE);
            if (selectedType == TAB_TYPE_SOURCE_CLASS) {
                cl_title2.setVisibility(View.VISIBLE);
            } else {
                cl_title2.setVisibility(View.GONE);
            }
            cl_title1.setVisibility(View.GONE);
            tvUse.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
            clUseCourse.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all three tab labels to normal size, colour and weight and hides the strip and add
     * button, then enlarges and bolds the selected tab, e.g. 22 against 18 on a pad and 18 against
     * 14 on a phone.
     */
    private void switchType() {
        if (Tools.isPad()) {
            tv_title_class.setTextSize(18);
            tv_title_personal.setTextSize(18);
            tv_title_public.setTextSize(18);
        } else {
            tv_title_class.setTextSize(14);
            tv_title_personal.setTextSize(14);
            tv_title_public.setTextSize(14);
        }
        tv_title_class.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_personal.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_public.setTextColor(getContext().getColor(R.color.color_ccffffff));
        tv_title_class.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_title_personal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_title_public.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        tvUse.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        clUseCourse.setVisibility(View.GONE);
        ivAdd.setVisibility(View.GONE);

        switch (selectedType) {
            case TAB_TYPE_SOURCE_CLASS:
                if (Tools.isPad()) {
                    tv_title_class.setTextSize(22);
                } else {
                    tv_title_class.setTextSize(18);
                }

                // The add button shows only on the class tab, only when the room allows uploads,
                // and only for a teacher.
                if (RoomInfo.getInstance().getOpen_uploadfile() == 1) {
                    ivAdd.setVisibility(TKUserUtil.mySelf_isTeacher() ? View.VISIBLE : View.GONE);
                }

                tv_title_class.setTextColor(getContext().getColor(R.color.white));
                tv_title_class.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvUse.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.VISIBLE);
                clUseCourse.setVisibility(View.VISIBLE);

                break;
            case TAB_TYPE_SOURCE_PERSONAL:
                if (Tools.isPad()) {
                    tv_title_personal.setTextSize(22);
                } else {
                    tv_title_personal.setTextSize(18);
                }

                tv_title_personal.setTextColor(getContext().getColor(R.color.white));
                tv_title_personal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case TAB_TYPE_SOURCE_PUBLIC:
                if (Tools.isPad()) {
                    tv_title_public.setTextSize(22);
                } else {
                    tv_title_public.setTextSize(18);
                }

                // Only the public tab makes the refresh layout visible here.
                smartRefreshLayout.setVisibility(View.VISIBLE);

                tv_title_public.setTextColor(getContext().getColor(R.color.white));
                tv_title_public.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
        }
    }


    /**
     * The class tab fetches through getRoomFile with its own callback; the personal and public
     * tabs go through CourseRequestUtil, whose reply reaches onSuccess or onFailure below.
     */
    private void switchData() {
        switch (selectedType) {
            case TAB_TYPE_SOURCE_CLASS:
                getRoomFile();
                break;
            case TAB_TYPE_SOURCE_PERSONAL:
            case TAB_TYPE_SOURCE_PUBLIC:
                CourseRequestUtil.getmInstance().onGetCourse(key, index, pageNum, pid, selectedType);
                break;
        }
    }

    /**
     * 左上角 全部返回
     */
    private void resetAll() {
        // Clears paging, search, the only-files filter and the folder stack, tells the adapter the
        // current tab, and redraws the root header and breadcrumb; it fetches nothing, so callers
        // follow it with switchData.
        index = "";
        pid = "";
        key = "";
        resetSearch();
        isOnlyShowFile = false;
        onlyShowFileUI();
        currentDocList.clear();
        pidTitles.clear();
        fileFolderIdTemporaryList.clear();
        if (courseAdapter != null) {
            courseAdapter.setSelectedType(selectedType);
            courseAdapter.setUsedFileId(false, "");
            courseAdapter.setSecondaryPage(false);
        }
        smartRefreshLayout.resetNoMoreData();
        showClassRoot(true);
        setFileFolderTitle();
        switchType();
    }

    /**
     * 点击列表文件进入,或者左上角返回
     */
    private void resetSecondaryPgae() {
        // Keeps pid and the folder stack but clears search, cursor, filter and list, so the next
        // switchData fetches the folder's first page; the breadcrumb is rebuilt from pidTitles, so
        // callers update it first.
        resetSearch();
        smartRefreshLayout.resetNoMoreData();
        index = "";
        key = "";
        isOnlyShowFile = false;
        onlyShowFileUI();
        setFileFolderTitle();
        currentDocList.clear();
    }

    /**
     * Relies on initAdapter having run, since it calls the adapter without a null check.
     */
    private void resetSearch() {
        key = "";
        etCourse.setText("");
        etCourse.clearFocus();
        courseAdapter.setSearchKey("");
        ivClearSearch.setVisibility(View.GONE);
    }

    /**
     * Runs from onDestroyView; setFileFolderTitle returns early when the fragment is no longer
     * added.
     */
    private void resetData() {
        index = "";
        pid = "";
        key = "";
        pidTitles.clear();
        fileFolderIdTemporaryList.clear();
        setFileFolderTitle();
    }

    /**
     * At the class root this filters the list from WhiteBoardConfig locally; inside a folder or on
     * the other tabs it asks the server with the new key.
     */
    private void searchDocList() {
        KeyBoardUtil.hideKeyBoard(getContext(), etCourse);
        index = "";
        key = etCourse.getText().toString();
        courseAdapter.setSearchKey(key);

        if (selectedType == TAB_TYPE_SOURCE_CLASS) {
            if (fileFolderIdTemporaryList.isEmpty()) {
                classDocList = WhiteBoardConfig.getsInstance().getDocList();
                for (int i = 0; i < classDocList.size(); i++) {
                    // Keeps names containing the key, case-sensitive, and drops null names; the
                    // i-- after a removal re-checks the entry that slid into i, e.g. [x.ppt,
                    // a.pdf] with key "a" removes x.ppt and then checks a.pdf at index 0.
                    if (classDocList.get(i).getFilename() == null || !classDocList.get(i).getFilename().contains(key)) {
                        classDocList.remove(i);
                        i--;
                    }
                }
                // State 2 marks a keyword search, which keeps the result count visible in
                // onUpdateRvCourse.
                onEmptySwitch(true, 2);
                onUpdateRvCourse(getContext(), classDocList, 2);
                tvSearchResult.setVisibility(View.VISIBLE);
                tvSearchResult.setText(onSetKeyColor(classDocList.size() + ""));
            } else {
                switchData();
            }
        } else {
            switchData();
        }
    }

    /**
     * Formats the result line from the list size and colours the first occurrence of str in it,
     * e.g. size 3 and str "3" colour that "3"; callers pass the same count as text.
     */
    public SpannableString onSetKeyColor(String str) {
        String result = getString(R.string.tk_tv_course_result, classDocList.size());
        SpannableString spannableString = new SpannableString(result);
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.tk_course_state));
        spannableString.setSpan(span, result.indexOf(str), result.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Non-teachers get no empty image, text or upload button. Search state 1 hides the image and
     * uses the alternate text; any search uses the search-none image, and the upload button shows
     * only on pads outside a search.
     */
    public void onEmptySwitch(boolean isSearch, int searchState) {
        if (!TKUserUtil.mySelf_isTeacher()) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            tvUploadFile.setVisibility(View.GONE);
            return;
        }
        ivEmpty.setImageResource(isSearch ? R.drawable.tk_cloud_search_none : R.drawable.tk_course_none);
        ivEmpty.setVisibility(isSearch && searchState == 1 ? View.GONE : View.VISIBLE);
        tvEmpty.setText(isSearch ? searchState == 1 ? R.string.tk_not_search_course1 : R.string.tk_not_search_course : R.string.tk_not_course);
        if (Tools.isPad()) {
            tvUploadFile.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        } else {
            tvUploadFile.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the working list from outside; at the class root currentDocList follows it. Unlike
     * the three-argument form it never builds the adapter and only redraws one that exists.
     */
    public void onUpdateRvCourse(List<ShareDoc> docList) {
        this.classDocList = docList;
        if (selectedType == TAB_TYPE_SOURCE_CLASS && fileFolderIdTemporaryList.isEmpty()) {
            currentDocList.clear();
            currentDocList.addAll(docList);
        }
        if (rvCourseList != null && courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        onUseCourse(WhiteBoardManager.getInstance().getCurrentFileDoc(), WhiteBoardManager.getInstance().getCurrentMediaDoc());
    }

    /**
     * 关键字搜索适配
     *
     * @param context
     * @param docList
     * @param searchState 2=关键字搜索
     */

    public void onUpdateRvCourse(Context context, List<ShareDoc> docList, int searchState) {
        // The strip is refreshed first from WhiteBoardManager; at the class root the list is
        // copied into currentDocList and the adapter is built or reattached, and any whiteboard
        // snapshot from setWhiteBroadView is handed to the adapter.
        onUseCourse(WhiteBoardManager.getInstance().getCurrentFileDoc(), WhiteBoardManager.getInstance().getCurrentMediaDoc());
        this.classDocList = docList;
        if (selectedType == TAB_TYPE_SOURCE_CLASS && fileFolderIdTemporaryList.isEmpty()) {
            currentDocList.clear();
            currentDocList.addAll(docList);
            initAdapter();
        }
        if (whiteBroad != null) {
            courseAdapter.setWhiteBroad(whiteBroad);
        }
        // Any state other than 2 hides the search result line.
        if (searchState != 2 && tvSearchResult != null) {
            tvSearchResult.setVisibility(View.GONE);
        }
        if (llEmpty != null && context != null) {
            if (TabletDeviceUtil.isTabletDevice(context)) {
                if (TKUserUtil.mySelf_isPatrolAndParent()) {
                    llEmpty.setVisibility(View.GONE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            } else {
                llEmpty.setVisibility(View.GONE);
            }
        }
        if (llEmpty != null && llEmpty.getVisibility() == View.VISIBLE && TKUserUtil.mySelf_isPatrolAndParent()) {
            tvUploadFile.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter only when none exists or its context differs from the fragment's
     * current one; otherwise the existing adapter is reattached to the list and redrawn.
     */
    private void initAdapter() {
        if (courseAdapter == null || courseAdapter.mContext != getContext()) {
            courseAdapter = new SearchCourseAdapter(getContext(), currentDocList, R.layout.tk_class_course_item);
            // Using an entry from the adapter clears search and the only-files filter before
            // switching to it.
            courseAdapter.setOnUpdateUseUiListener(result -> {
                isOnlyShowFile = false;
                resetSearch();
                onlyShowFileUI();
                onUseCourse(result);
            });
            courseAdapter.setOnItemClickListener((adapter, view, position) -> {
                // A tap anywhere but the more button opens the entry as a folder: its id and title
                // are pushed, pid set, the folder header shown and its first page fetched.
                if (view.getId() != R.id.tk_iv_course_more) {
                    if (currentDocList.size() >= position) {
                        pid = currentDocList.get(position).getFileid();
                        pidTitles.add(currentDocList.get(position).getTitle());
                        fileFolderIdTemporaryList.add(currentDocList.get(position).getFileid());
                        courseAdapter.setSecondaryPage(true);
                        tv_title_file.setText(pidTitles.get(pidTitles.size() - 1));
                        showClassRoot(false);
                        resetSecondaryPgae();
                        switchData();
                    }
                    return;
                }
                // Remembered for the overlay's delete and rename callbacks, which act on this
                // entry.
                shareDoc = currentDocList.get(position);
                int[] location = new int[2];
                View itemView = getViewByPosition(rvCourseList, position, (LinearLayoutManager) rvCourseList.getLayoutManager());
                if (itemView != null) {
                    itemView.getLocationOnScreen(location);
                    // The overlay is created once and added over the dialog's content; later taps
                    // only make it visible again.
                    if (moreRenameLayoutView == null) {
                        Window dialogWindow = getDialog().getWindow();
                        moreRenameLayoutView = new CourseMoreRenameLayoutView(getActivity(), isGuide);
                        moreRenameLayoutView.setDelectRenameLisitener(this);
                        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        //添加在Window最上层  
                        dialogWindow.addContentView(moreRenameLayoutView, vp);
                    } else {
                        moreRenameLayoutView.setVisibility(View.VISIBLE);
                    }
                    // The overlay is positioned from the more button's width plus 27 px and the
                    // item's top edge on screen.
                    int image_width = itemView.findViewById(R.id.tk_iv_course_more).getWidth() + 27;
                    moreRenameLayoutView.setDialogLayout(image_width, location[1]);
                    if (selectedType == TAB_TYPE_SOURCE_PERSONAL) {
                        // Personal files show their name without the extension, text after the
                        // last dot, e.g. "notes.v2.pdf" becomes "notes.v2"; an empty name returns
                        // before the overlay gets a file.
                        if (shareDoc.getFilename() == null || shareDoc.getFilename().length() <= 0) {
                            return;
                        }
                        if (shareDoc.getFilename().lastIndexOf(".") >= 0) {
                            moreRenameLayoutView.setFile(shareDoc.getUploadthirduserid(), shareDoc.getFilecategory(), shareDoc.getFilename().substring(0, shareDoc.getFilename().lastIndexOf(".")));
                        } else {
                            moreRenameLayoutView.setFile(shareDoc.getUploadthirduserid(), shareDoc.getFilecategory(), shareDoc.getFilename());
                        }
                    } else {
                        // On the personal-free tabs other than class, opening a root file's menu
                        // clears WhiteBoardManager's folder list.
                        if (selectedType != TAB_TYPE_SOURCE_CLASS && shareDoc.isFile() && fileFolderIdTemporaryList.isEmpty()) {
                            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
                        }
                        moreRenameLayoutView.setShareDoc(shareDoc, selectedType);
                    }
                }
            });
        }
        rvCourseList.setAdapter(courseAdapter);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Takes a bitmap of the whiteboard only once it has been laid out with a non-zero size; the
     * next three-argument onUpdateRvCourse hands it to the adapter.
     */
    public void setWhiteBroadView(RelativeLayout whiteboard_layout) {
        if (whiteboard_layout.getWidth() > 0 && whiteboard_layout.getHeight() > 0) {
            whiteBroad = ViewUtils.viewConversionBitmap(whiteboard_layout);
        }
    }

    /**
     * Implemented by the host; close_window is called from onDestroyView and the rest are
     * forwarded to CourseChoosePopupWindow.
     */
    public interface PopupWindowClick {
        void choose_photo();

        void take_photo();

        void chooseFile();

        void close_window();
    }

    public void setPopupWindowClick(PopupWindowClick popupWindowClick) {
        this.popupWindowClick = popupWindowClick;
    }

    public void updateMediaDoc(String fileId) {
        // A fileId of "-1" also resets the current media to an empty ShareDoc; the adapter
        // receives the id in every case.
        if (TextUtils.equals(fileId, "-1")) {
            WhiteBoardManager.getInstance().setCurrentMediaDoc(new ShareDoc());
        }
        if (courseAdapter != null) {
            courseAdapter.setLocalFileId(fileId);
        }
    }

    public void setShareMediaAttrs(Map<String, Object> attrs) {
        if (courseAdapter != null) {
            courseAdapter.setShareMediaAttrs(attrs);
        }
    }

    public void changDocData(ShareDoc shareDoc) {
        if (classDocList != null && shareDoc != null) {
            // Replaces the entry with the same file id in place, keeping its position; the loop
            // stops at the first match, or at the first null entry or null id.
            for (int i = 0; i < classDocList.size() && classDocList.get(i) != null && classDocList.get(i).getFileid() != null; i++) {
                if (classDocList.get(i).getFileid().equals(shareDoc.getFileid())) {
                    classDocList.remove(i);
                    classDocList.add(i, shareDoc);
                    break;
                }
            }
        }
    }

    /**
     * 删除或解绑
     */
    @Override
    public void onDelectCourse() {
        // Category 0 files are confirmed as a delete; other files and folders are confirmed as an
        // unbind.
        String remindString;
        if (shareDoc.isFile()) {
            if (shareDoc.getFilecategory() == 0) {
                remindString = getActivity().getString(R.string.sure_delect_file_media);
            } else {
                remindString = getActivity().getString(R.string.sure_disbind_file_media);
            }
        } else {
            remindString = getActivity().getString(R.string.sure_disbind_file_media);
        }

        Tools.showDialog(getActivity(), R.string.remind, remindString,
                dialog -> {
                    if (moreRenameLayoutView != null) {
                        moreRenameLayoutView.setVisibility(View.GONE);
                    }
                    // Stops the share when the media being removed is the one the adapter marks as
                    // playing.
                    if (shareDoc.isMedia() && TextUtils.equals(shareDoc.getFileid(), courseAdapter.getLocalFileId())) {
                        TKRoomManager.getInstance().stopShareMedia();
                    }
                    // Removing the folder at the head of WhiteBoardManager's folder list clears
                    // that list.
                    if (!WhiteBoardManager.getInstance().getFileFolderIdList().isEmpty() && !shareDoc.isFile()) {
                        if (WhiteBoardManager.getInstance().getFileFolderIdList().get(0).equals(shareDoc.getFileid())) {
                            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
                        }
                    }
                    if (shareDoc.getFilecategory() == 0) {
                        //删除
                        WhiteBoardConfig.getsInstance().delRoomFile(shareDoc,RoomInfo.getInstance().getSerial()
                                ,RoomSession.isClassBegin);
                    } else {
                        //解绑
                        CourseRequestUtil.getmInstance().onCancleBindCourse(shareDoc);
                    }

                });
        // The overlay hides at once, whether or not the user confirms.
        moreRenameLayoutView.setVisibility(View.GONE);
    }

    /**
     * Sends the new name with the file type appended, e.g. "week1" and type "pdf" give
     * "week1.pdf"; an empty name sends nothing, and the dialog closes in both cases.
     */
    @Override
    public void onRenameCommit(String rename) {
        if (!TextUtils.isEmpty(rename)) {
            CourseRequestUtil.getmInstance().onRenameCourse(shareDoc.getFileid(), rename + "." + shareDoc.getFiletype());
        }
        moreRenameLayoutView.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * The panel is shown when true and hidden when false.
     */
    @Override
    public void onRenameUi(boolean is) {
        clCourse.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the class list from WhiteBoardConfig after an upload completes.
     */
    @Override
    public void fileUpSuccess() {
        onUpdateRvCourse(getContext(), WhiteBoardConfig.getsInstance().getDocList(), 0);
    }

    /**
     * Continues from the cursor the last response returned.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        index = currentIndex;
        switchData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        index = "";
        switchData();
    }

    /**
     * Ignored once the fragment is detached or the dialog hidden. The list is replaced when
     * this.index, the cursor that was sent, is empty and appended otherwise; the index parameter
     * becomes the cursor for the next load-more. SearchCourseBean entries go straight into the
     * ShareDoc list.
     */
    @Override
    public void onSuccess(List<SearchCourseBean> stringList, String index, int isLastPage, int total) {
        if (getContext() == null || !getDialog().isShowing()) {
            return;
        }
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        if (isLastPage == 1) {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (TextUtils.isEmpty(this.index)) {
            currentDocList.clear();
        }
        currentIndex = index;
        currentDocList.addAll(stringList);
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Reported as an empty page with isLastPage 0, so a failed first page empties the list, a
     * failed later page leaves it as it was, and load-more stays enabled.
     */
    @Override
    public void onFailure(boolean value, String desc) {
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();

        onSuccess(new ArrayList<>(), "", 0, 0);

    }

    @Override
    public void onBindSuccess() {
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        if (moreRenameLayoutView != null) {
            moreRenameLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the chosen entry into the strip's two slots: a media entry fills the media slot,
     * anything else the document slot.
     */
    public void onUseCourse(ShareDoc shareDoc) {
        onUseCourse(shareDoc.isMedia() ? WhiteBoardManager.getInstance().getCurrentFileDoc() : shareDoc,
                shareDoc.isMedia() ? shareDoc : WhiteBoardManager.getInstance().getCurrentMediaDoc());

        // An entry marked as not existing clears both folder lists.
        if (shareDoc.isNotExists()) {
            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
            fileFolderIdTemporaryList.clear();
        }
        TKRoomManager.getInstance().delMsg("CourseFullScreen", "CourseFullScreen", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        if (shareDoc.isMedia()) {
            WhiteBoardManager.getInstance().setCurrentMediaDoc(shareDoc);
            TKRoomManager.getInstance().stopShareMedia();

            // The media URL inserts "-1" before the extension of swfpath, e.g. "/a/b.mp4" becomes
            // "/a/b-1.mp4", then prefixes https with the file server host and port; an empty path
            // or one without a dot starts nothing, though the earlier share was already stopped.
            String swfPath = shareDoc.getSwfpath();
            if (swfPath != null && !swfPath.isEmpty()) {
                int dotPosition = swfPath.lastIndexOf('.');
                if (dotPosition != -1) {
                    int dynamicPPTPageNum = 1;
                    String leftPart = swfPath.substring(0, dotPosition);
                    String rightPart = swfPath.substring(dotPosition);
                    String mp4FilePath = String.format("%s-%d%s", leftPart, dynamicPPTPageNum, rightPart);
                    String mp4URL = "https://" + WhiteBoardConfig.getsInstance().getFileServerUrl() + ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + mp4FilePath;
                    HashMap<String, Object> attrs = new HashMap<>();
                    attrs.put("filename", shareDoc.getFilename());
                    attrs.put("fileid", shareDoc.getFileid());
                    attrs.put("source", "mediaFileList");
                    if (Tools.isMp4(shareDoc.getFiletype())) {
                        // For mp4, pauseWhenOver follows the room setting; other media never pause
                        // when over.
                        attrs.put("pauseWhenOver", RoomControler.isNotCloseVideoPlayer());
                    } else {
                        attrs.put("pauseWhenOver", false);
                    }

                    // Shared to everyone during class, otherwise only to the user's own peer id.
                    TKRoomManager.getInstance().startShareMedia(mp4URL, Tools.isMp4(shareDoc.getFiletype()), RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToAll() : TKUserUtil.mySelf().getPeerId(), attrs);

                }
            }
        } else {
            // Stops a published mp4 when no media document is current, the media did not come from
            // the file list, and the current document is a dynamic PPT.
            if (RoomSession.isPublishMp4 && !WhiteBoardManager.getInstance().getCurrentMediaDoc().isMedia() && !TextUtils.equals(WhiteBoardManager.getInstance().getMediaSource(), "mediaFileList") && WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT()) {
                TKRoomManager.getInstance().stopShareMedia();
            }
            // Copies the open folder stack into WhiteBoardManager so it records which folders lead
            // to the new document.
            WhiteBoardManager.getInstance().getFileFolderIdList().clear();
            WhiteBoardManager.getInstance().getFileFolderIdList().addAll(fileFolderIdTemporaryList);
            WhiteBoardManager.getInstance().setCurrentFileDoc(shareDoc);
            TKRoomManager.getInstance().delMsg("NewPptTriggerActionClick", "NewPptTriggerActionClick", RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), "");
            // Sent to everyone during class, otherwise only to the user's own peer id.
            SendingSignalling.getInstance().sendShowPageWithChangeCourse(RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToAll() : TKUserUtil.mySelf().getPeerId(), Packager.pageSendData(shareDoc).toString(), RoomSession.isClassBegin);
        }
    }

    /**
     * 底部区域UI切换
     *
     * @param docShare 共享课件
     * @param docMedia mp4以及mp3
     */
    public void onUseCourse(ShareDoc docShare, ShareDoc docMedia) {
        // A document carrying its own folder list overwrites WhiteBoardManager's.
        if (docShare.getUseFileFolderIdList() != null && !docShare.getUseFileFolderIdList().isEmpty()) {
            WhiteBoardManager.getInstance().setFileFolderIdList(docShare.getUseFileFolderIdList());
        }
        // At the root the adapter's highlight is cleared here; setUsedFile sets it again after a
        // fetch.
        if (fileFolderIdTemporaryList.isEmpty()) {
            if (courseAdapter != null) {
                courseAdapter.setUsedFileId(false, "");
            }
        }
        // Before the views exist only the state changes above take effect.
        if (tvUse2 == null) {
            return;
        }
        // Counts the named slots: document and media give 2, either alone gives 1, neither gives
        // 0, which hides the strip.
        int size = 0;
        if (!TextUtils.isEmpty(docShare.getFilename())) {
            size = 1;
            if (!TextUtils.isEmpty(docMedia.getFilename())) {
                size = 2;
            }
        } else if (!TextUtils.isEmpty(docMedia.getFilename())) {
            size = 1;
        }
        if (tvUse != null && getActivity() != null) {
            tvUse.setText(getActivity().getString(R.string.tk_course_use1, size));
        }
        if (size == 0) {
            ivArrow.setImageResource(R.drawable.tk_icon_xiala_default);
            clUseCourse.setVisibility(View.GONE);
            return;
        }
        tvUse2.setVisibility(size == 2 ? View.VISIBLE : View.GONE);
        ivUse2.setVisibility(size == 2 ? View.VISIBLE : View.GONE);
        // The first slot shows the document, or the media when the document has no name; its tag
        // is what the tk_tv_use1 click scrolls to.
        tvUse1.setTag(TextUtils.isEmpty(docShare.getFilename()) ? docMedia.getFileid() : docShare.getFileid());
        tvUse1.setText(TextUtils.isEmpty(docShare.getFilename()) ? docMedia.getFilename() : docShare.getFilename());
        // A document without a file id is labelled with the share_pad string.
        if (TextUtils.isEmpty(docShare.getFileid())) {
            tvUse1.setText(R.string.share_pad);
        }
        // The audio icon shows only when the first slot holds media that is not mp4.
        ivUse1.setImageResource(TextUtils.isEmpty(docShare.getFilename()) && !Tools.isMp4(docMedia.getFiletype()) ? R.drawable.tk_ic_course_mp3_use : R.drawable.tk_ic_course_use);
        if (size == 2) {
            tvUse2.setTag(docMedia.getFileid());
            tvUse2.setText(docMedia.getFilename());
            ivUse2.setImageResource(Tools.isMp4(docMedia.getFiletype()) ? R.drawable.tk_ic_course_use : R.drawable.tk_ic_course_mp3_use);
        }
    }

    /**
     * Builds the breadcrumb from pidTitles: depth 1 shows the title, depth 2 both titles, deeper
     * "..." then the last two, e.g. [A, B, C, D] gives root/.../C/D.
     */
    private void setFileFolderTitle() {
        if (tv_file_folder_title == null || !isAdded()) {
            return;
        }
        SpannableString ss_root = new SpannableString(getString(R.string.current_pos) + ":" + getString(R.string.dir_root));
        SpannableString ss_all = null;
        SpannableString ss_parent = null;

        if (pidTitles.size() > 0) {
            if (pidTitles.size() == 1) {
                if (pidTitles.get(0) != null) {
                    ss_all = new SpannableString(pidTitles.get(0));
                }
            } else if (pidTitles.size() == 2) {
                ss_all = new SpannableString(pidTitles.get(0) + "/" + pidTitles.get(1));
            } else {
                ss_parent = new SpannableString("...");
                ss_all = new SpannableString(pidTitles.get(pidTitles.size() - 2) + "/" + pidTitles.get(pidTitles.size() - 1));
            }
        }
        // 可点击
        if (ss_all != null) {
            // Tapping the root part returns to the root and fetches it; the span exists only while
            // some folder is open.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    resetAll();
                    switchData();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去掉下划线
                    ds.setColor(Color.GRAY); // 字体颜色
                }
            };
            ss_root.setSpan(clickableSpan, 5, ss_root.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_root.setSpan(new ForegroundColorSpan(Color.GRAY), 5, ss_root.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 上级文件夹可点击，返回上一级
            ClickableSpan clickableSpan_parent = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (fileFolderIdTemporaryList.size() <= 1) {
                        resetAll();
                    } else {
                        fileFolderIdTemporaryList.remove(fileFolderIdTemporaryList.size() - 1);
                        courseAdapter.setSecondaryPage(true);
                        pid = fileFolderIdTemporaryList.get(fileFolderIdTemporaryList.size() - 1);
                        if (pidTitles.size() > 0) {
                            pidTitles.remove(pidTitles.size() - 1);
                        }
                        if (pidTitles.size() > 0) {
                            tv_title_file.setText(pidTitles.get(pidTitles.size() - 1));
                        }
                        resetSecondaryPgae();
                    }
                    switchData();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false); //去掉下划线
                    ds.setColor(Color.GRAY); // 字体颜色
                }
            };
            int end = ss_all.toString().indexOf("/");
            if (end != -1) {
                ss_all.setSpan(new ForegroundColorSpan(Color.GRAY),
                        0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ss_all.setSpan(clickableSpan_parent, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(ss_root);
        if (ss_parent != null) {
            ssb.append("/");
            ssb.append(ss_parent);
        }
        if (ss_all != null) {
            ssb.append("/");
            ssb.append(ss_all);
        }
        if (tv_file_folder_title != null) {
            tv_file_folder_title.setMovementMethod(LinkMovementMethod.getInstance());//必须加这个，否则没效果
            tv_file_folder_title.setText(ssb);
            tv_file_folder_title.setHighlightColor(Color.TRANSPARENT); //点击高亮色
        }
    }

    public void notifyDataChangeOnlyAudioRoom() {
        // In an audio-only room, entries whose file type is exactly "mp4" are removed; walking
        // backward keeps each removal from shifting entries not yet checked. currentDocList is
        // left unchanged.
        this.classDocList = WhiteBoardConfig.getsInstance().getDocList();

        if (RoomSession.isOnlyAudioRoom && classDocList != null && classDocList.size() != 0) {
            for (int i = classDocList.size() - 1; i >= 0; i--) {
                if ("mp4".equals(classDocList.get(i).getFiletype())) {
                    classDocList.remove(i);
                }
            }
        }
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
    }

    public void isOnlyShowFile() {
        // On, the full list is copied aside and non-files removed; off, the copy is put back.
        // onlyShowFileUI disables the active choice, so the filter is never applied twice over an
        // already filtered list.
        if (isOnlyShowFile) {
            currentDocAllList.clear();
            currentDocAllList.addAll(currentDocList);
            if (currentDocList != null && currentDocList.size() != 0) {
                for (int i = currentDocList.size() - 1; i >= 0; i--) {
                    if (!currentDocList.get(i).isFile()) {
                        currentDocList.remove(i);
                    }
                }
            }
        } else {
            currentDocList.clear();
            currentDocList.addAll(currentDocAllList);
        }

        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Single-method callback with the same shape as onUseCourse(ShareDoc).
     */
    public interface OnUpdateUseUiListener {
        void onUseCourse(ShareDoc shareDoc);
    }
}
