/*
 * Shows a right-anchored problem-report dialog for a class: it fetches a list of question
 * categories from the server, lets the user check items or type text, and posts a work order with
 * user and room details as JSON. show() picks the category type from the user's role and calls
 * initData, which reloads the shared list and selectList that the ReportProblemAdapter also holds.
 * Teachers and patrol users get two type tabs, and on the second tab they must also pick a member
 * from a drop-down built from the room's member list. stuSelect indexes that drop-down list.
 * dismiss() resets every choice, so each showing starts clean.
 */
package com.zalnotra.ui.dialogFragment;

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

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Config;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/*
  问题反馈
 */
public class ReportProblemDialog extends Dialog implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener {
    public static final int LOCATION_CODE = 1005;

    private Context mContext;
    private ProgressBar tk_loadding_report;
    private RecyclerView recyclerView;
    private EditText editText;
    private GridLayoutManager questionLaymag;
    private ReportProblemAdapter adapter;
    /**
     * Cleared and refilled in place when a response arrives, because the adapter keeps this same
     * reference from setData.
     */
    private List<ReportProblemBean> list = new ArrayList<>();// 问题列表
    /**
     * This class only clears this list and never adds to it. It goes to the adapter through
     * setData and is sent unchanged as the questionid parameter.
     */
    private List<String> selectList = new ArrayList<>(); //选择的数据

    //学生列表
    private RecyclerView rvStudentList;
    private TextView tvStudent;
    private ImageView ivStudent;
    private CardView cvStudentList;
    private ReportStudentsAdapter reportStudentsAdapter;
    private LinearLayoutManager rvStuLaymag;

    /**
     * Set only by the screenshot listener and cleared in dismiss, so one capture is reused for
     * repeated commits while the dialog stays open.
     */
    private File screenShotsFile;//截图文件

    private boolean checkIsCanShow = true;

    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    private List<ReportProblemBean> reportStumBeans;
    /**
     * -1 means no student is chosen. Otherwise it is a position in reportStumBeans, not in the
     * room's member list.
     */
    private int stuSelect = -1;

    /**
     * True until the first successful category load, so the window is narrowed to the row width
     * only once per dialog instance.
     */
    private boolean isMeasure = true;

    /**
     * The student index that onItemClick stores is a position in reportStumBeans, which leaves out
     * role 1 members. When onClick rebuilds that list, it finds the chosen student again by peer
     * id, so the pre-checked row and the stored index follow the same student.
     */
    private int limitedTimeSec = 0;

    public ReportProblemDialog(Context context) {
        this(context, R.style.ReportDialogStyle);
    }

    /**
     * Sizes the window before the content is inflated. The dialog fills the screen height and is
     * pinned to the right edge.
     */
    public ReportProblemDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int height = ScreenScale.getScreenHeight();
        int width = ScreenScale.getScreenWidth();
        // The width is a fixed fraction of the screen: a 1004 px wide screen gives 420 px, and a
        // 2008 px screen gives 840 px.
        int ww = width * 420 / 1004;
        params.width = ww;
        params.height = height;
        params.gravity = Gravity.RIGHT;
        window.setAttributes(params);
        // An outside touch does not close the dialog. Only iv_close, a commit response or code
        // calling dismiss() does.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Posts the category request for the given type (1 or 2) and resets the selection at once. The
     * rows are replaced later, when the asynchronous response arrives.
     */
    private void initData(int type) {
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // The endpoint is built from the room server's host and port, so RoomVariable must already
        // be filled in.
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/workOrderQuestion";
        String sysytemLanguageStr = GetSystenLanguageUtil.getSysytemLanguage(mContext);
        RequestParams params = new RequestParams();
        // When the system language string is empty, no lang parameter is sent. Otherwise the first
        // match wins: "ko-KR" sends "ko", "fr-FR" sends "fr", and anything not listed, such as
        // "de-DE", sends "en".
        if (!TextUtils.isEmpty(sysytemLanguageStr)) {
            // zh(简体) TW ko HK fr en
            if (sysytemLanguageStr.contains("zh-CN")) {
                params.put("lang", "zh");
            } else if (sysytemLanguageStr.contains("zh-TW")) {
                params.put("lang", "zh-TW");
            } else if (sysytemLanguageStr.contains("ko-CN") || sysytemLanguageStr.contains("ko-KR")) {
                params.put("lang", "ko");
            } else if (sysytemLanguageStr.contains("zh-HK")) {
                params.put("lang", "zh-HK");
            } else if (sysytemLanguageStr.contains("fr")) {
                params.put("lang", "fr");
            } else if (sysytemLanguageStr.contains("ja")) {
                params.put("lang", "ja");
            } else {
                params.put("lang", "en");
            }
        }
        params.put("type", type);
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    int resCode = response.getInt("result");
                    // The spinner is hidden on any parsed result or failure. On a non-zero result
                    // the list keeps its old items.
                    tk_loadding_report.setVisibility(View.GONE);
                    if (resCode == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // The old rows are dropped only after a zero result, so a failed or
                        // rejected load leaves the previous categories on screen.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ReportProblemBean bean = new ReportProblemBean();
                            bean.setCheck(false);
                            bean.setThirdid(object.optString("thirdid"));
                            // questionid and title are read with getString and throw when absent,
                            // which ends parsing in the catch below. Child fields use optString
                            // and become empty strings instead.
                            bean.setQuestionId(object.getString("questionid"));
                            bean.setTitle(object.getString("title"));
                            JSONArray child = object.optJSONArray("child");
                            if (child != null && child.length() > 0) {
                                List<ReportProblemBean> beans = new ArrayList<>();
                                for (int j = 0; j < child.length(); j++) {
                                    JSONObject object2 = child.getJSONObject(j);
                                    ReportProblemBean bean2 = new ReportProblemBean();
                                    bean2.setQuestionId(object2.optString("questionid"));
                                    bean2.setThirdid(object2.optString("thirdid"));
                                    bean2.setTitle(object2.optString("title"));
                                    beans.add(bean2);
                                }
                                bean.setChild(beans);
                            }
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                        // The row width can only be read after layout, so the measurement is
                        // posted to the RecyclerView's queue.
                        if (isMeasure) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the first row isn't laid out yet or measures 0, the
                                    // window keeps its constructor width.
                                    if (questionLaymag.findViewByPosition(0) == null) {
                                        return;
                                    }
                                    int ww = questionLaymag.findViewByPosition(0).getMeasuredWidth();
                                    if (ww == 0) {
                                        return;
                                    }
                                    Window window = getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.width = ww;
                                    window.setAttributes(params);
                                }
                            });
                            // Cleared right after posting, so an early return in the runnable is
                            // not retried on later loads.
                            isMeasure = false;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                tk_loadding_report.setVisibility(View.GONE);
            }
        });

        // Runs as soon as the request is sent, before any response, so switching tabs always drops
        // the checked items and dims the commit button.
        selectList.clear();
        findViewById(R.id.tv_commit).setAlpha(0.5f);
        findViewById(R.id.tv_commit).setClickable(false);
    }

    @Override
    public void show() {
        // Teachers and patrol users load type 1, and all other roles load type 2. The categories
        // are requested before the dialog becomes visible.
        int type = 2;
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol()) {
            type = 1;
        }
        initData(type);
        super.show();
    }

    private View rootView;
    private TextView tvType1;
    private TextView tvType2;

    /**
     * Inflates the layout, wires the role-specific controls and attaches the adapter to the shared
     * list and selectList.
     */
    private void initView() {
        rootView = View.inflate(mContext, R.layout.dialog_problem_report, null);
        setContentView(rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tk_loadding_report = rootView.findViewById(R.id.tk_loadding_report);
        editText = (EditText) rootView.findViewById(R.id.et_other_content);
        RelativeLayout rl_tea_contorl = rootView.findViewById(R.id.rl_tea_contorl);
        tvType1 = rootView.findViewById(R.id.tv_select_type1);
        tvType2 = rootView.findViewById(R.id.tv_select_type2);
        NestedScrollView nestedScrollView = findViewById(R.id.scrollView);
        // Any scroll hides the student drop-down. Its position comes from margins computed once in
        // onClick and would not follow the scrolled content.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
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
        // Teachers and patrol users get the type tabs and the student picker. The picker itself
        // stays hidden until onTabUi(false) runs.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol()) {
            tvType1.setBackgroundResource(R.drawable.tk_bg_8690ae_100);
            tvType2.setBackgroundResource(R.drawable.tk_bg_939aa9_100);
            rvStuLaymag = new LinearLayoutManager(mContext);
            rvStudentList.setLayoutManager(rvStuLaymag);
            rl_tea_contorl.setVisibility(View.VISIBLE);
            tvType1.setOnClickListener(this);
            tvType2.setOnClickListener(this);
            tvStudent.setOnClickListener(this);
            ivStudent.setOnClickListener(this);
        } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isPatrol()) {
            // Users in these roles cannot type free text, so they can only submit checked
            // categories.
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
                // A report needs at least one checked category or some typed text.
                if (selectList.size() <= 0 && TextUtils.isEmpty(editText.getText().toString())) {
                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.please_add_the_problem));
                } else {
                    // The student label is visible only on the type 2 tab, and there a chosen
                    // student is required before sending.
                    if (tvStudent.getVisibility() == View.VISIBLE && stuSelect < 0) {
                        TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_select_stu));
                        return;
                    }
                    // This commit path sends no screenshot attachment.
                    commitReportRequest(null);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text alone is enough to enable commit. When the text is emptied, the state
                // falls back to whether any category is still checked.
                if (!StringUtils.isEmpty(editText.getText())) {
                    findViewById(R.id.tv_commit).setAlpha(1F);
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
        adapter = new ReportProblemAdapter(mContext);
        // The adapter gets the commit button directly, so checking rows can enable it without
        // going through this class.
        adapter.setCommitBt(findViewById(R.id.tv_commit));
        findViewById(R.id.tv_commit).setAlpha(0.5f);
        findViewById(R.id.tv_commit).setClickable(false);
        adapter.setData(list, selectList);
        recyclerView.setAdapter(adapter);
        // When the adapter reports that its selection was cleared, the button stays enabled only
        // if text remains.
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
     * true makes the commit button fully opaque and clickable, and false dims it to half alpha and
     * blocks clicks.
     */
    private void setCommitBtnState(boolean state) {
        if (state) {
            findViewById(R.id.tv_commit).setAlpha(1F);
            findViewById(R.id.tv_commit).setClickable(true);
        } else {
            findViewById(R.id.tv_commit).setAlpha(0.5f);
            findViewById(R.id.tv_commit).setClickable(false);
        }
    }

    /**
     * Captures the classroom screen as a PNG and commits with it attached. When a capture already
     * exists, it commits with the cached file right away.
     */
    private void uploadReportShotsAndCommit() {
        ViewUtils.setLoadLister((file -> {
            screenShotsFile = file;
            commitReportRequest(file);
        }));
        // Marks the coming capture as report-driven before the capture starts, and dismiss() turns
        // the flag off again.
        ViewUtils.setIsFromReport(true);
        // A screenshot taken once is cached in screenShotsFile until the dialog is dismissed.
        // Otherwise the listener set above commits after the capture finishes.
        if (screenShotsFile == null) {
            // The capture call depends on the hosting activity type. For any other context,
            // nothing is captured and the listener never commits.
            if (mContext instanceof OneToOneActivity) {
                ViewUtils.saveScreenShotViewOneToOne((Activity) mContext, ((OneToOneActivity) mContext).view,
                        FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png",
                        ((OneToOneActivity) mContext).teacherItem, ((OneToOneActivity) mContext).studentVideoItem, ((OneToOneActivity) mContext).mRootHolder);
            } else if (mContext instanceof OneToManyActivity) {
                ViewUtils.saveScreenShotView((Activity) mContext, ((OneToManyActivity) mContext).view,
                        FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png", ((OneToManyActivity) mContext).videoItems, ((OneToManyActivity) mContext).mRootHolder);
            } else if (mContext instanceof LargeClassRoomActivity) {
                ViewUtils.saveScreenShotView((Activity) mContext, ((LargeClassRoomActivity) mContext).view,
                        FileUtils.getScreenShotFilePath(mContext) + "tk-" + System.currentTimeMillis() + ".png", ((LargeClassRoomActivity) mContext).videoItems, ((LargeClassRoomActivity) mContext).mRootHolder);
            }
        } else {
            commitReportRequest(screenShotsFile);
        }
    }

    /**
     * Builds the work-order parameters and posts them. The dialog closes on every response, and a
     * toast reports the outcome.
     */
    private void commitReportRequest(File file) {
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/subWorkOrder";
        String content = editText.getText().toString();
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("questionid", selectList);
        params.put("version", 1);
        if (file != null) {
            try {
                // If the file can't be opened, the attachment is left out and the request is still
                // sent.
                params.put("workorder_attachment", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        // Teachers and patrol users send themselves as teaInfo. The other listed roles send the
        // first role-0 user found in the room as teaInfo, and themselves as stuInfo.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol()) {
            params.put("teaInfo", getUserJson(TKUserUtil.mySelf()));
        } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
            if (TKRoomManager.getInstance().getUsers().size() > 0) {
                for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
                    if (user.getRole() == 0) {
                        params.put("teaInfo", getUserJson(user));
                        break;
                    }
                }
            }
            params.put("stuInfo", getUserJson(TKUserUtil.mySelf()));
        }
        params.put("roomInfo", getRoomJson());
        // A bean's questionId holds the member's peer id here (see onClick). When that member is
        // still in the room, stuInfo is replaced with that student's details.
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
        // Empty text is left out of the request rather than sent as an empty content field.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // Closes the dialog before the body is read, so the reset in dismiss() happens
                // whatever the result.
                dismiss();
                ReportResultBean resultBean = new Gson().fromJson(response.toString(), ReportResultBean.class);
                if (resultBean != null) {
                    if (resultBean.getResult() == 0) {
                        TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_commit_msg));
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else if (resultBean.getResult() == -1) {
                        if (resultBean.getData() == null) {
                            if (resultBean.getMessage() != null) {
                                TKToast.showToast(mContext.getApplicationContext(), resultBean.getMessage());
                            }
                        } else {
                            // On a -1 result, the data code picks the toast. One code always shows
                            // the limit message with the returned time, and another shows it only
                            // when RoomControler.reportTimeLimitCommit() is true.
                            if (resultBean.getData().getCode() == 5208) {
                                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_limited, resultBean.getData().getTime()));
                            } else if (resultBean.getData().getCode() == 5207) {
                                if (RoomControler.reportTimeLimitCommit()) {
                                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.tk_report_limited, resultBean.getData().getTime()));
                                } else {
                                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.repeat_operation_message, resultBean.getData().getTime()));
                                }
                            } else {
                                if (resultBean.getMessage() != null) {
                                    TKToast.showToast(mContext.getApplicationContext(), resultBean.getMessage());
                                }
                            }
                        }
                    } else {
                        // Any other result code shows the server message, if one is present.
                        if (resultBean.getMessage() != null) {
                            TKToast.showToast(mContext.getApplicationContext(), resultBean.getMessage());
                        }
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                dismiss();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (cvStudentList.getVisibility() == View.VISIBLE) {
                if (!Tools.isInView(ev, cvStudentList) && !Tools.isInView(ev, tvStudent) && !Tools.isInView(ev, ivStudent)) {
                    cvStudentList.setVisibility(View.GONE);
                    ivStudent.setImageResource(R.drawable.tk_iv_report_down);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol()) {
            onTabUi(true);
            tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
            stuSelect = -1;
        }
        NestedScrollView nestedScrollView = findViewById(R.id.scrollView);
        nestedScrollView.scrollTo(0, 0);
        // Clearing the text fires the TextWatcher. The commit button is set again by the next
        // initData.
        editText.setText("");
        editText.clearFocus();
        if (cvStudentList.getVisibility() == View.VISIBLE) {
            cvStudentList.setVisibility(View.GONE);
            ivStudent.setImageResource(R.drawable.tk_iv_report_down);
        }
        // Unchecks every category row, then hands the cleared selection back to the adapter and
        // redraws.
        for (ReportProblemBean bean : list) {
            bean.setCheck(false);
        }
        selectList.clear();
        adapter.setData(list, selectList);
        adapter.notifyDataSetChanged();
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
     * Collects a member's identity and device fields. A JSONException is caught, so the object is
     * returned with whatever fields were set before it.
     */
    private JSONObject getUserJson(RoomUser roomUser) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nickName", roomUser.getNickName());
            jsonObject.put("role", roomUser.getRole());
            jsonObject.put("userid", roomUser.getPeerId());
            // deviceModel comes from the user's properties map rather than a dedicated getter.
            jsonObject.put("deviceModel", roomUser.getProperties().get("deviceModel"));
            jsonObject.put("systemversion", roomUser.getSystemVersion());
            jsonObject.put("tk_area", roomUser.getTkArea());
            jsonObject.put("tk_ip", roomUser.getTkIp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * roomid carries the room serial, the same value sent as the serial parameter.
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

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The "no students" placeholder row has an empty id and ignores taps.
        if (TextUtils.isEmpty(reportStumBeans.get(position).getQuestionId())) {
            return;
        }
        // Tapping the chosen row clears the choice. Tapping another row unchecks the previous one
        // first. For example, with stuSelect 2, tapping 4 unchecks row 2, sets stuSelect to 4,
        // shows row 4's title and checks row 4.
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
        reportStumBeans.get(position).setCheck(stuSelect != -1);
        reportStudentsAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ivStudent.getId() || v.getId() == tvStudent.getId()) {
            // When the drop-down is closed, each open rebuilds its rows from the current member
            // list, so members who joined or left are shown correctly.
            if (cvStudentList.getVisibility() == View.GONE) {
                if (reportStumBeans == null) {
                    reportStumBeans = new ArrayList<>();
                }
                String selectedId = null;
                if (stuSelect >= 0 && stuSelect < reportStumBeans.size()) {
                    selectedId = reportStumBeans.get(stuSelect).getQuestionId();
                }
                reportStumBeans.clear();
                stuSelect = -1;
                // getMemberList() is called to refresh RoomSession.memberList before it is read
                // below.
                RoomSession.getInstance().getMemberList();
                for (int i = 0; i < RoomSession.memberList.size(); i++) {
                    if (RoomSession.memberList.get(i).getRole() != 1) {
                        // The chosen student is found again by peer id, and stuSelect is set to
                        // that student's position in the filtered reportStumBeans.
                        boolean checked = selectedId != null && selectedId.equals(RoomSession.memberList.get(i).getPeerId());
                        if (checked) {
                            stuSelect = reportStumBeans.size();
                        }
                        reportStumBeans.add(new ReportProblemBean(RoomSession.memberList.get(i).getPeerId(), RoomSession.memberList.get(i).getNickName(), checked, ""));
                    }
                }
                // If the chosen student is no longer in the room, the label goes back to the
                // prompt, and stuSelect was already reset to -1 above.
                if (stuSelect < 0) {
                    tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
                }
                // An empty result gets one placeholder row, which onItemClick ignores because its
                // id is empty.
                if (reportStumBeans.size() == 0) {
                    reportStumBeans.add(new ReportProblemBean("", mContext.getString(R.string.tk_report_notstu), false, ""));
                }
                // A new adapter is made on every open, so the click listener is attached again
                // below.
                reportStudentsAdapter = new ReportStudentsAdapter(mContext, reportStumBeans, R.layout.tk_item_report_user);
                rvStudentList.setAdapter(reportStudentsAdapter);
                // INVISIBLE lets the card be measured and laid out before the posted runnable
                // sizes and positions it. GONE would give it no measured height.
                cvStudentList.setVisibility(View.INVISIBLE);
                cvStudentList.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvStudentList.getLayoutParams();
                        // The height is capped at 304/551 of the root height: a 1102 px root caps
                        // it at 608 px. A shorter list keeps its own height.
                        if (cvStudentList.getMeasuredHeight() > rootView.getHeight() * 304 / 551) {
                            layoutParams.height = rootView.getHeight() * 304 / 551;
                        }
                        layoutParams.leftMargin = KeyBoardUtil.dp2px(getContext(), 19) / 2;
                        // Places the card just below llyt_selected, offset by the scroll view's
                        // top and half of 19dp.
                        layoutParams.topMargin = llyt_selected.getBottom() + findViewById(R.id.scrollView).getTop() + KeyBoardUtil.dp2px(getContext(), 19) / 2;
                        cvStudentList.setLayoutParams(layoutParams);
                        cvStudentList.setVisibility(View.VISIBLE);
                        // Scrolls the list so the chosen student is in view when the card opens.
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
            // Type 1 has no student picker, so any chosen student is dropped when switching back
            // to it.
            if (ivStudent.getVisibility() == View.VISIBLE) {
                stuSelect = -1;
                tvStudent.setText(mContext.getString(R.string.tk_report_select_stu));
            }
            initData(1);
            onTabUi(true);
        } else if (v.getId() == tvType2.getId()) {
            initData(2);
            onTabUi(false);
        }
    }

    private LinearLayout llyt_selected;

    /**
     * true selects type 1 and hides the student picker row. false selects type 2 and shows it. The
     * tab colors and backgrounds are swapped to match.
     */
    private void onTabUi(boolean isSelect1) {
        ivStudent.setVisibility(isSelect1 ? View.GONE : View.VISIBLE);
        tvStudent.setVisibility(isSelect1 ? View.GONE : View.VISIBLE);
        llyt_selected.setVisibility(isSelect1 ? View.GONE : View.VISIBLE);
        tvType1.setTextColor(getContext().getColor(isSelect1 ? R.color.white : R.color.tk_report_type2));
        tvType2.setTextColor(getContext().getColor(isSelect1 ? R.color.tk_report_type2 : R.color.white));
        tvType1.setBackgroundResource(isSelect1 ? R.drawable.tk_bg_8690ae_100 : R.drawable.tk_bg_939aa9_100);
        tvType2.setBackgroundResource(isSelect1 ? R.drawable.tk_bg_939aa9_100 : R.drawable.tk_bg_8690ae_100);
    }
}
