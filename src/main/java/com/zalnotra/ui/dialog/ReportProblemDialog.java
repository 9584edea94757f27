/*
 * A side-panel dialog for reporting a classroom problem. It loads a list of problem questions from
 * the server, lets the user tick questions or type text, and for teacher-type users lets them pick
 * a student. On commit, it takes a screenshot through the host activity and posts a work order
 * with user, room and device details. When it is shown, it picks the question type from the user's
 * role and fetches the list; when it is dismissed, it clears every selection. The question lists
 * are shared with ReportProblemAdapter and changed in place, so both sides see the same selection.
 */
package com.zalnotra.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.ReportProblemAdapter;
import com.zalnotra.adapter.ReportStudentsAdapter;
import com.zalnotra.entity.ReportProblemBean;
import com.zalnotra.entity.ReportResultBean;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.FileUtils;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.ViewUtils;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Acts as its own click listener for the tab and student-picker views, and as the item listener
 * for the student list adapter.
 */
public class ReportProblemDialog extends Dialog implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener {

    public static final int LOCATION_CODE = 1005;

    private Context mContext;
    /**
     * Question rows and the ids of selected questions. Both are handed to the adapter through
     * setData, and the dialog clears and refills them in place rather than assigning new lists.
     */
    private List<ReportProblemBean> list = new ArrayList<>();
    private List<String> selectList = new ArrayList<>();
    private ReportProblemAdapter adapter;
    private boolean checkIsCanShow = true;
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private RecyclerView recyclerView;
    private GridLayoutManager questionLaymag;
    private EditText editText;
    /**
     * Screenshot taken for the current report. It is reused if commit is pressed again before the
     * dialog closes, and dismiss sets it back to null so the next report captures a fresh image.
     */
    private File screenShotsFile;
    private ProgressBar tk_loadding_report;
    private CardView cvStudentList;
    private ImageView ivStudent;
    private TextView tvStudent;
    private RecyclerView rvStudentList;
    private ReportStudentsAdapter reportStudentsAdapter;
    /**
     * Rows for the student picker. It is rebuilt each time the picker opens, and each row's
     * question id holds the member's peer id.
     */
    private List<ReportProblemBean> reportStumBeans;
    /**
     * Index into reportStumBeans of the chosen student, or -1 when none is chosen.
     * commitReportRequest only sends student data when this is 0 or more.
     */
    private int stuSelect = -1;
    /**
     * True until the first successful question load, which then narrows the window to the measured
     * row width once.
     */
    private boolean isMeasure = true;
    private int limitedTimeSec = 0;//限制时长（秒）
    private View rootView;
    private LinearLayout llyt_selected;
    private TextView tvType1;
    private TextView tvType2;
    private LinearLayoutManager rvStuLaymag;

    /**
     * Sizes the window before any content exists: full screen height, docked to the right edge,
     * and 420/1004 of the screen width (a 1004 px wide screen gives 420 px, a 2008 px screen gives
     * 840 px). The content is inflated last, so initView can rely on the window already being set
     * up.
     */
    public ReportProblemDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenHeight = (int) ScreenScale.getScreenHeight(mContext);
        lp.width = ScreenScale.getScreenWidth(mContext) * 420 / 1004;
        lp.height = screenHeight;
        lp.gravity = Gravity.RIGHT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Uses the report dialog theme, so callers need only a context.
     */
    public ReportProblemDialog(@NonNull Context context) {
        this(context, R.style.ReportDialogStyle);
    }

    /**
     * Fetches questions of the given type and rebuilds list from the reply. The previous ticks are
     * dropped and the commit button is greyed out right away, without waiting for the callback.
     * The two null checks keep the shared lists usable before they are cleared.
     */
    private void initData(int type) {
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        if (list == null) {
            list = new ArrayList<>();
        }

        // The question endpoint sits under the room's base URL; the same base is used for the
        // work-order submit.
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/workOrderQuestion";
        String sysytemLanguage = GetSystenLanguageUtil.getSysytemLanguage(mContext);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(sysytemLanguage)) {
            // The checks run in this order, and the first substring match wins. For example,
            // "zh-CN" maps to "zh", "ko-KR" to "ko", any text containing "fr" to "fr", and "de-DE"
            // falls through to "en". An empty language string sends no lang parameter at all.
            if (sysytemLanguage.contains("zh-CN")) {
                params.put("lang", "zh");
            } else if (sysytemLanguage.contains("zh-TW")) {
                params.put("lang", "zh-TW");
            } else if (sysytemLanguage.contains("ko-CN") || sysytemLanguage.contains("ko-KR")) {
                params.put("lang", "ko");
            } else if (sysytemLanguage.contains("zh-HK")) {
                params.put("lang", "zh-HK");
            } else if (sysytemLanguage.contains("fr")) {
                params.put("lang", "fr");
            } else if (sysytemLanguage.contains("ja")) {
                params.put("lang", "ja");
            } else {
                params.put("lang", "en");
            }
        }

        // 1 for teacher-type users or the first tab, 2 for everyone else or the second tab, as
        // chosen by show and onClick.
        params.put("type", type);
        params.put("companyid", RoomInfo.getInstance().getCompanyid());

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int code, JSONObject object) {
                try {
                    // The loading spinner is hidden whatever the result value is. The rows are
                    // only rebuilt when result is 0; any other value leaves the old rows on
                    // screen.
                    int result = object.getInt("result");
                    tk_loadding_report.setVisibility(View.GONE);
                    if (result == 0) {
                        JSONArray data = object.getJSONArray("data");
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            ReportProblemBean bean = new ReportProblemBean();
                            bean.setCheck(false);
                            bean.setThirdid(json.optString("thirdid"));
                            // questionid and title are read with getString, so a row missing
                            // either throws JSONException. Parsing stops there, keeping only the
                            // rows added so far, and notifyDataSetChanged is skipped.
                            bean.setQuestionId(json.getString("questionid"));
                            bean.setTitle(json.getString("title"));

                            // Child entries are optional and read with optString, so missing
                            // fields become empty strings instead of aborting the parse.
                            JSONArray child = json.optJSONArray("child");
                            if (child != null && child.length() > 0) {
                                List<ReportProblemBean> childlist = new ArrayList<>();
                                for (int j = 0; j < child.length(); j++) {
                                    JSONObject obj = child.getJSONObject(j);
                                    ReportProblemBean childBean = new ReportProblemBean();
                                    childBean.setQuestionId(obj.optString("questionid"));
                                    childBean.setThirdid(obj.optString("thirdid"));
                                    childBean.setTitle(obj.optString("title"));
                                    childlist.add(childBean);
                                }
                                bean.setChild(childlist);
                            }
                            list.add(bean);
                        }

                        adapter.notifyDataSetChanged();

                        // Posting to the RecyclerView waits until the rows are laid out, so the
                        // first row has a measured width. A zero width, or no row at position 0,
                        // leaves the window at its constructor width.
                        if (isMeasure) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (questionLaymag.findViewByPosition(0) != null) {
                                        int measuredWidth = questionLaymag.findViewByPosition(0).getMeasuredWidth();
                                        if (measuredWidth != 0) {
                                            Window dialogWindow = getWindow();
                                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                            lp.width = measuredWidth;
                                            dialogWindow.setAttributes(lp);
                                        }
                                    }
                                }
                            });

                            isMeasure = false;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, Throwable e, JSONObject object) {
                tk_loadding_report.setVisibility(View.GONE);
            }
        });
        // Runs as soon as the request is handed to HttpHelp, independent of its callback, so
        // switching tabs always starts with nothing selected.
        selectList.clear();
        findViewById(R.id.tv_commit).setAlpha((float) 0.5);
        findViewById(R.id.tv_commit).setClickable(false);
    }

    @Override
    public void show() {
        int type = 2;
        // Teacher and patrol/parent users report type 1 problems by default; all others get type
        // 2. The data is requested before super.show so the spinner covers the wait.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent()) {
            type = 1;
        }
        initData(type);
        super.show();
    }

    /**
     * Inflates the layout and sets it as content before any findViewById call on the dialog, which
     * only searches the content view. It then wires role-specific controls, the commit checks, and
     * the question adapter.
     */
    private void initView() {
        rootView = View.inflate(mContext, R.layout.dialog_problem_report, null);
        setContentView(rootView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tk_loadding_report = rootView.findViewById(R.id.tk_loadding_report);
        editText = rootView.findViewById(R.id.et_other_content);
        final RelativeLayout rl_tea_contorl = rootView.findViewById(R.id.rl_tea_contorl);
        tvType1 = rootView.findViewById(R.id.tv_select_type1);
        tvType2 = rootView.findViewById(R.id.tv_select_type2);
        NestedScrollView scrollView = findViewById(R.id.scrollView);
        // Any scroll closes an open student list, because the list is positioned with margins
        // computed at open time and would no longer line up.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (cvStudentList.getVisibility() == View.VISIBLE) {
                    cvStudentList.setVisibility(View.GONE);
                    ivStudent.setImageResource(R.drawable.tk_iv_report_down);
                }
            }
        });
        tvStudent = rootView.findViewById(R.id.tv_report_tudents);
        llyt_selected = rootView.findViewById(R.id.llyt_selected);
        ivStudent = rootView.findViewById(R.id.iv_report_tudents);
        cvStudentList = rootView.findViewById(R.id.cv_student_list);
        rvStudentList = rootView.findViewById(R.id.rv_student_list);
        // Only teacher and patrol/parent users get the type tabs and the student picker. Student,
        // spectator and auditor users instead lose the free-text field, so they can only tick
        // questions.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent()) {
            tvType1.setBackgroundResource(R.drawable.tk_bg_8690ae_100);
            tvType2.setBackgroundResource(R.drawable.tk_shape_0f8690ae_r100);//半透明背景
            rvStuLaymag = new LinearLayoutManager(mContext);
            rvStudentList.setLayoutManager(rvStuLaymag);
            rl_tea_contorl.setVisibility(View.VISIBLE);
            tvType1.setOnClickListener(this);
            tvType2.setOnClickListener(this);
            tvStudent.setOnClickListener(this);
            ivStudent.setOnClickListener(this);
        } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isPatrolAndParent()) {
            editText.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit is refused with a toast when nothing is ticked and the text is empty. It
                // is also refused when the student label is visible (the second tab) but no
                // student is chosen. Only then is the screenshot taken and the report sent.
                if (selectList.size() <= 0 && TextUtils.isEmpty(editText.getText().toString())) {
                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.please_add_the_problem));
                } else if (tvStudent.getVisibility() == View.VISIBLE && stuSelect < 0) {
                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_select_stu));
                } else {
                    uploadReportShotsAndCommit();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typed text alone enables commit. Once the text is cleared, the button stays
                // enabled only if at least one question is still ticked.
                if (!StringUtils.isEmpty(editText.getText())) {
                    findViewById(R.id.tv_commit).setAlpha((float) 1);
                    findViewById(R.id.tv_commit).setClickable(true);
                } else {
                    if (selectList.size() > 0) {
                        setCommitBtnState(true);
                    } else {
                        setCommitBtnState(false);
                    }
                }
            }
        });

        questionLaymag = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(questionLaymag);

        // The adapter gets the commit button, presumably so that ticking a row can enable it. The
        // button starts greyed and unclickable until a question is ticked or text is entered.
        adapter = new ReportProblemAdapter(mContext);
        adapter.setCommitBt(findViewById(R.id.tv_commit));
        findViewById(R.id.tv_commit).setAlpha((float) 0.5);
        findViewById(R.id.tv_commit).setClickable(false);
        adapter.setData(list, selectList);
        recyclerView.setAdapter(adapter);
        // When the adapter clears its ticks, commit stays enabled only if there is typed text.
        adapter.setOnClearSelectedListener(new ReportProblemAdapter.OnClearSelectedListener() {
            @Override
            public void onClearSelectedClick() {
                if (!StringUtils.isEmpty(editText.getText())) {
                    setCommitBtnState(true);
                } else {
                    setCommitBtnState(false);
                }
            }
        });
    }


    /**
     * Enabled means full opacity and clickable; disabled means half opacity and not clickable, so
     * a greyed button also ignores taps.
     */
    private void setCommitBtnState(boolean state) {
        if (state) {
            findViewById(R.id.tv_commit).setAlpha((float) 1);
            findViewById(R.id.tv_commit).setClickable(true);
        } else {
            findViewById(R.id.tv_commit).setAlpha((float) 0.5);
            findViewById(R.id.tv_commit).setClickable(false);
        }
    }

    /**
     * The listener set on ViewUtils receives the saved screenshot file, stores it, and sends the
     * report. The report therefore goes out only after ViewUtils delivers a file. The isFromReport
     * flag is set first so ViewUtils knows the capture belongs to a report.
     */
    private void uploadReportShotsAndCommit() {
        ViewUtils.setLoadLister(file -> {
            screenShotsFile = file;
            commitReportRequest(screenShotsFile);
        });
        ViewUtils.setIsFromReport(true);
        if (screenShotsFile == null) {
            // Each host activity passes its own root view and video items to the screenshot
            // helper. The one-to-one room passes separate teacher and student video items. The
            // file name is the screenshot directory plus "tk-", the current millisecond time and
            // ".png", so repeated captures get distinct names.
            if ((Activity) mContext instanceof OneToOneActivity) {
                ViewUtils.saveScreenShotViewOneToOne((Activity) mContext, ((OneToOneActivity) mContext).view, FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png", ((OneToOneActivity) mContext).teaVideoItem, ((OneToOneActivity) mContext).stuVideoItem, ((OneToOneActivity) mContext).mRootHolder);
            } else if ((Activity) mContext instanceof OneToManyActivity) {
                ViewUtils.saveScreenShotView((Activity) mContext, ((OneToManyActivity) mContext).view, FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png", ((OneToManyActivity) mContext).videoItems, ((OneToManyActivity) mContext).mRootHolder);
            } else if ((Activity) mContext instanceof LargeClassRoomActivity) {
                ViewUtils.saveScreenShotView((Activity) mContext, ((LargeClassRoomActivity) mContext).view, FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png", ((LargeClassRoomActivity) mContext).videoItems, ((LargeClassRoomActivity) mContext).mRootHolder);
            }
        } else {
            // A screenshot already taken during this showing is sent again, without capturing a
            // new one.
            commitReportRequest(screenShotsFile);
        }
    }

    /**
     * Builds the work-order form: room serial, ticked question ids, version 1, optional screenshot
     * attachment, company id, teacher/student/room JSON, the reporter's identity, and optional
     * text. The form is posted and the reply shown as a toast.
     */
    private void commitReportRequest(File file) {
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/subWorkOrder";
        String content = editText.getText().toString();

        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("questionid", selectList);
        params.put("version", 1);
        if (file != null) {
            try {
                // If the file cannot be opened, the exception is only printed and the report is
                // still sent without an attachment.
                params.put("workorder_attachment", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        // Teacher-type reporters describe themselves as teaInfo. Student-type reporters send the
        // first room user with role 0 as teaInfo, if there is one, and themselves as stuInfo.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent()) {
            params.put("teaInfo", getUserJson(TKUserUtil.mySelf()));
        } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
            if (!TKRoomManager.getInstance().getUsers().isEmpty()) {
                for (RoomUser item : TKRoomManager.getInstance().getUsers().values()) {
                    if (item.getRole() == 0) {
                        params.put("teaInfo", getUserJson(item));
                        break;
                    }
                }
            }
            params.put("stuInfo", getUserJson(TKUserUtil.mySelf()));
        }
        params.put("roomInfo", getRoomJson());
        // A student chosen in the picker is sent as studentUserid. That student's details replace
        // stuInfo, but only when the peer id still resolves to a user in the room.
        if (stuSelect >= 0) {
            params.put("studentUserid", reportStumBeans.get(stuSelect).getQuestionId());
            RoomUser stuUser = TKRoomManager.getInstance().getUser(reportStumBeans.get(stuSelect).getQuestionId());
            if (stuUser != null) {
                params.put("stuInfo", getUserJson(stuUser));
            }
        }

        params.put("userid", TKUserUtil.mySelf().getPeerId());
        params.put("subRole", TKUserUtil.mySelf_role());
        params.put("nickname", TKUserUtil.mySelf().getNickName());
        // Empty text is left out of the form rather than sent as an empty field.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int code, JSONObject object) {

                // Dismiss is posted through the edit text's view so it runs on the UI thread. It
                // is posted before the reply is read, so the panel closes whatever the result.
                editText.post(() -> dismiss());
                Gson gson = new Gson();
                ReportResultBean reportResultBean = gson.fromJson(object.toString(), ReportResultBean.class);
                if (reportResultBean != null) {
                    // Result 0 shows the success toast. Result -1 with a data block looks at its
                    // code: 5208 always shows the time-limit message with the returned time. 5207
                    // shows either the time-limit or the repeat-operation message, depending on
                    // RoomControler.reportTimeLimitCommit. Any other code, or any other result,
                    // shows the server's message if there is one.
                    if (reportResultBean.getResult() == 0) {
                        TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_commit_msg));
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });

                    } else if (reportResultBean.getResult() == -1 && reportResultBean.getData() != null) {
                        if (reportResultBean.getData().getCode() == 5208) {
                            TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_limited, reportResultBean.getData().getTime()));
                        } else if (reportResultBean.getData().getCode() == 5207) {
                            if (RoomControler.reportTimeLimitCommit()) {
                                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_limited, reportResultBean.getData().getTime()));
                            } else {
                                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.repeat_operation_message, reportResultBean.getData().getTime()));
                            }
                        } else {
                            if (reportResultBean.getMessage() != null) {
                                TKToast.showToast(mContext.getApplicationContext(), reportResultBean.getMessage());
                            }
                        }
                    } else {
                        if (reportResultBean.getMessage() != null) {
                            TKToast.showToast(mContext.getApplicationContext(), reportResultBean.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(int code, Throwable e, JSONObject object) {
                // A failed request closes the panel without a toast, and dismiss also clears the
                // cached screenshot.
                dismiss();
            }
        });
    }

    /**
     * Any touch-down outside the student list and its two toggle views closes the list. The event
     * is still passed on, so the tap also reaches whatever it landed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (cvStudentList.getVisibility() == View.VISIBLE && !Tools.isInView(ev, cvStudentList) && !Tools.isInView(ev, tvStudent) && !Tools.isInView(ev, ivStudent)) {
                cvStudentList.setVisibility(View.GONE);
                ivStudent.setImageResource(R.drawable.tk_iv_report_down);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        // Teacher-type users are returned to the first tab with no student chosen, matching show,
        // which requests type 1 for them.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent()) {
            onTabUi(true);
            tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
            stuSelect = -1;
        }
        NestedScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 0);
        // Clears the text, then unticks every row and empties selectList in place. The next
        // showing therefore starts blank even before the new question list arrives.
        editText.setText("");
        editText.clearFocus();
        if (cvStudentList.getVisibility() == View.VISIBLE) {
            cvStudentList.setVisibility(View.GONE);
            ivStudent.setImageResource(R.drawable.tk_iv_report_down);
        }
        for (ReportProblemBean item : list) {
            item.setCheck(false);
        }
        selectList.clear();
        adapter.setData(list, selectList);
        adapter.notifyDataSetChanged();
        // Drops the report flag and the cached screenshot, so the next commit captures a new
        // image.
        ViewUtils.setIsFromReport(false);
        screenShotsFile = null;
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Builds the per-user JSON sent as teaInfo or stuInfo. deviceModel is added only when the
     * user's properties contain tk_deviceinfo, and that value is cast to JSONObject before its
     * devicemodel is read.
     */
    private JSONObject getUserJson(RoomUser user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickName", user.getNickName());
            jsonObject.put("role", user.getRole());
            jsonObject.put("userid", user.getPeerId());
            if (user.getProperties().containsKey("tk_deviceinfo")) {
                JSONObject tk_deviceinfo = (JSONObject) user.getProperties().get("tk_deviceinfo");
                jsonObject.put("deviceModel", tk_deviceinfo.optString("devicemodel"));
            }
            jsonObject.put("tk_area", user.getTkArea());
            jsonObject.put("tk_ip", user.getTkIp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Room details come from the RoomInfo singleton as they are at submit time.
     */
    private JSONObject getRoomJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomid", RoomInfo.getInstance().getSerial());
            jsonObject.put("roomname", RoomInfo.getInstance().getRoomName());
            jsonObject.put("roomtype", RoomInfo.getInstance().getRoomType());
            jsonObject.put("starttime", RoomInfo.getInstance().starttime);
            jsonObject.put("endtime", RoomInfo.getInstance().getEndtime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //点击学生
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The placeholder row shown when there are no students has an empty id, so taps on it are
        // ignored. Tapping the chosen row again clears the choice and resets the label. Tapping
        // another row unticks the old one first. For example, with stuSelect 2, tapping row 4
        // unticks 2 and ticks 4; tapping 4 again sets stuSelect to -1 and unticks 4.
        if (TextUtils.isEmpty(reportStumBeans.get(position).getQuestionId())) {
            return;
        }
        if (stuSelect == position) {
            stuSelect = -1;
        } else {
            if (stuSelect >= 0) {
                reportStumBeans.get(stuSelect).setCheck(false);
                reportStudentsAdapter.notifyItemChanged(stuSelect);
            }
            stuSelect = position;
        }

        tvStudent.setText(stuSelect >= 0 ? reportStumBeans.get(position).getTitle() : mContext.getString(R.string.tk_report_select_stu));
        reportStumBeans.get(position).setCheck(!(stuSelect == -1));
        reportStudentsAdapter.notifyItemChanged(position);
    }

    /**
     * Handles the student label and arrow, which toggle the picker, and the two type tabs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ivStudent.getId() || v.getId() == tvStudent.getId()) {
            // The student list is rebuilt from the room members each time it opens. The previous
            // choice is remembered by peer id before the clear, and restored at its new index only
            // if that member is still present.
            if (cvStudentList.getVisibility() == View.GONE) {
                if (reportStumBeans == null) {
                    reportStumBeans = new ArrayList<>();
                }
                String selectedId = stuSelect >= 0 && stuSelect < reportStumBeans.size() ? reportStumBeans.get(stuSelect).getQuestionId() : null;
                reportStumBeans.clear();
                stuSelect = -1;
                // Called before the static RoomSession.memberList is read, so the loop reads the
                // list this call leaves behind.
                RoomSession.getInstance().getMemberList();
                for (int i = 0; i < RoomSession.memberList.size(); i++) {
                    // Members with role 1 are left out of the picker.
                    if (RoomSession.memberList.get(i).getRole() != 1) {
                        // the chosen student is found again by peer id; stuSelect indexes reportStumBeans
                        boolean checked = selectedId != null && selectedId.equals(RoomSession.memberList.get(i).getPeerId());
                        if (checked) {
                            stuSelect = reportStumBeans.size();
                        }
                        reportStumBeans.add(new ReportProblemBean(RoomSession.memberList.get(i).getPeerId(), RoomSession.memberList.get(i).getNickName(), checked, ""));
                    }
                }
                if (stuSelect < 0) {
                    tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
                }
                // An empty room gets one placeholder row with an empty id, which onItemClick
                // ignores.
                if (reportStumBeans.size() == 0) {
                    reportStumBeans.add(new ReportProblemBean("", mContext.getString(R.string.tk_report_notstu), false, ""));
                }

                reportStudentsAdapter = new ReportStudentsAdapter(mContext, reportStumBeans, R.layout.tk_item_report_user);
                rvStudentList.setAdapter(reportStudentsAdapter);
                // INVISIBLE rather than GONE lets the card be measured and laid out before the
                // posted code positions it, without flashing on screen in the wrong place.
                cvStudentList.setVisibility(View.INVISIBLE);
                cvStudentList.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvStudentList.getLayoutParams();

                        // The card's height is capped at 304/551 of the dialog height. For
                        // example, a 551 px dialog allows at most 304 px, and a 1102 px dialog
                        // allows 608 px. Shorter lists keep their measured height.
                        if (cvStudentList.getMeasuredHeight() > rootView.getHeight() * 304 / 551) {
                            layoutParams.height = rootView.getHeight() * 304 / 551;
                        }
                        //为自己动态设置间距
                        layoutParams.leftMargin = KeyBoardUtil.dp2px(getContext(), 19) / 2;
                        // The top margin puts the card just below llyt_selected, offset by the
                        // scroll view's top, plus half of 19 dp. It is computed from current
                        // positions, which is why scrolling closes the card.
                        layoutParams.topMargin = llyt_selected.getBottom() + findViewById(R.id.scrollView).getTop() + KeyBoardUtil.dp2px(getContext(), 19) / 2;
                        cvStudentList.setLayoutParams(layoutParams);
                        cvStudentList.setVisibility(View.VISIBLE);
                        // Scrolls the restored choice into view when the list reopens.
                        if (stuSelect >= 0) {
                            rvStuLaymag.scrollToPosition(stuSelect);
                        }
                        ivStudent.setImageResource(cvStudentList.getVisibility() == View.VISIBLE ? R.drawable.tk_iv_report_up : R.drawable.tk_iv_report_down);
                    }
                });
                reportStudentsAdapter.setOnItemClickListener(this);
            } else {
                cvStudentList.setVisibility(View.GONE);
                ivStudent.setImageResource(cvStudentList.getVisibility() == View.VISIBLE ? R.drawable.tk_iv_report_up : R.drawable.tk_iv_report_down);
            }
        } else if (v.getId() == tvType1.getId()) {
            // Leaving the student tab drops any chosen student. The questions are then reloaded as
            // type 1 and the picker controls are hidden.
            if (ivStudent.getVisibility() == View.VISIBLE) {
                stuSelect = -1;
                tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
            }
            initData(1);
            onTabUi(true);
        } else if (v.getId() == tvType2.getId()) {
            // The second tab reloads type 2 questions and shows the student picker, which commit
            // then requires.
            initData(2);
            onTabUi(false);
        }
    }

    /**
     * True marks the first tab as active: the student label, arrow and llyt_selected are hidden,
     * and tab one gets white text and the solid background. False reverses the colours and
     * backgrounds and shows the picker.
     */
    private void onTabUi(boolean isSelect) {
        ivStudent.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        tvStudent.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        llyt_selected.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        tvType1.setTextColor(getContext().getColor(isSelect ? R.color.white : R.color.tk_report_type2));
        tvType2.setTextColor(getContext().getColor(isSelect ? R.color.tk_report_type2 : R.color.white));
        tvType1.setBackgroundResource(isSelect ? R.drawable.tk_bg_8690ae_100 : R.drawable.tk_shape_0f8690ae_r100);
        tvType2.setBackgroundResource(isSelect ? R.drawable.tk_shape_0f8690ae_r100 : R.drawable.tk_bg_8690ae_100);
    }
}
