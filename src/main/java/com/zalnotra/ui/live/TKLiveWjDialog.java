/*
 * Shows live-class questionnaires in a sized dialog that holds an embedded web page, a left list
 * of the room's forms, a list of forms that can be associated, and a bottom bar of status buttons.
 * Teachers and assistants pick a form, publish, end, republish, publish results or remove it.
 * Other users only fill in or preview the page. Each selection path sets formId and formNum and
 * then calls setStatus and loadUrl. loadUrl goes through requestAnswerReview, which picks "write"
 * or "preview" and builds the page URL. Status changes go through modifyFormStatus, which calls
 * the server and then publishes a QuestionnaireIn room message. isFromRemark decides whether state
 * is read from responseRemark (a form linked to a whiteboard file) or from the formDataBeans list.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.forms.FormDataAssociateView;
import com.zalnotra.tools.forms.FormDataBean;
import com.zalnotra.tools.forms.FormDataLeftAdapter;
import com.zalnotra.tools.forms.FormDataLeftView;
import com.zalnotra.tools.forms.FormDataNumberBean;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

// 直播问卷dialog
public class TKLiveWjDialog extends Dialog implements View.OnClickListener {

    /**
     * Cached dialog returned by getInstance. It is replaced whenever a different Context object is
     * requested. volatile lets the double-checked lock see a fully built instance.
     */
    private static volatile TKLiveWjDialog mInstance;
    private Context mContext;
    private View mView;
    private TKLiveWebView mWjWebView;
    /**
     * Either "write" or "preview". requestAnswerReview and showRemarkFormata overwrite it before
     * every page load, and it is passed both into the URL and to the web view.
     */
    private String mode = "write";
    /**
     * Set after a successful submit or after endQuestionnaire forces a submit, so answers are sent
     * at most once per form. loadUrl clears it only when the form id or number actually changed.
     */
    private boolean isSubmit = false;

    private FormDataLeftView format_left_view;
    private FormDataAssociateView formDataAssociateView;

    private TextView tv_formdata_pub_again, tv_formdata_remove,
            tv_formdata_pub, tv_formdata_pub_already,
            tv_formdata_stop_answer, tv_formdata_send_answer,
            tv_answer_number;
    private LinearLayout llyt_web, llyt_formdata_buttom;
    private RelativeLayout rlyt_associate_nodata_left;
    private ImageView iv_close_formdata;


    /**
     * Identity of the form currently shown. Both formId and formNum go into every URL,
     * answer-review request and status change.
     */
    private String formId;
    private String formNum;
    /**
     * Whether the latest setFormId and setFormNum calls repeated the previous value. loadUrl reads
     * these to decide whether to reset isSubmit.
     */
    private boolean isPreFormId, isPreFormNum;
    /**
     * The room's form list, fetched with type "1". Each entry carries a selected flag, and at most
     * one entry is marked selected.
     */
    private FormDataBean formDataBeans;
    /**
     * The list fetched with type "0" and shown in the association view.
     */
    private FormDataBean formDataAssociateBeans;

    /**
     * Passed unchanged as the type argument of every form URL.
     */
    public static final String FORM_TYPE = "qa";
    /**
     * Static, so every instance shares it. initData overwrites the default with the system
     * language, lowercased, with "-" turned into "_", so "zh-CN" becomes "zh_cn".
     */
    public static String lang = "en_us";
    /**
     * Static, filled from the room manager or from the server in getWebFormVersion.
     */
    public static String webFormVersion;

    /**
     * 0 until the first layout pass. After that it holds the last visible height that counted as a
     * keyboard change.
     */
    private int rootViewVisibleHeight;//纪录根视图的显示高度
    /**
     * Raw screen Y of the last finger lift on the web view. upWjView uses it to decide how far to
     * raise the page.
     */
    private int upY;


    /**
     * Response passed to showRemarkFormata. Its data.status is rewritten by refreshFormdataPPT and
     * by modifyFormStatus, so canPub, closePPt and classOver see the current state.
     */
    public JSONObject responseRemark;


    /**
     * True after showRemarkFormata and false after getFormateData. While it is true,
     * refreshFormdata ignores list messages and the remove button stays hidden.
     */
    public boolean isFromRemark = false;

    /**
     * Only forwarded as the last argument of the modifyFormStatus API call.
     */
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Compares contexts by identity. A new context builds a fresh dialog without dismissing the
     * one it replaces, so callers holding the old reference still see the old instance.
     */
    public static TKLiveWjDialog getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context) {
            synchronized (TKLiveWjDialog.class) {
                if (mInstance == null || mInstance.mContext != context) {
                    mInstance = new TKLiveWjDialog(context);
                }
            }
        }

        return mInstance;
    }

    public TKLiveWjDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    /**
     * The order matters: initWindowView inflates mView, initView finds the child views in it, and
     * initData and initListener then use those views.
     */
    public TKLiveWjDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initWindowView();
        initView();
        initData();
        initListener();
    }


    /**
     * remark is an action word such as "pub" or "end". transStatus maps it to a status code. An
     * unknown word gives "", and setStatus then hides every action button and leaves only the
     * answer count visible.
     */
    public void refreshFormdataPPT(String remark) {
        setStatus(transStatus(remark));
        if (responseRemark != null) {
            if (responseRemark.optJSONObject("data") != null) {
                try {
                    // Keeps the stored whiteboard response consistent with the buttons, because
                    // canPub and classOver read this status field later.
                    responseRemark.optJSONObject("data").put("status", transStatus(remark));
                } catch (JSONException e) {
                    // A JSON failure while writing the status is rethrown unchecked, not
                    // swallowed.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Handles list messages carrying an action and a data object with formid, title, form_number,
     * question_num, belong_to_room and status. Nothing happens while a whiteboard form is shown,
     * or before the room list has been fetched at least once.
     */
    public void refreshFormdata(String remark) {
        if (!isFromRemark) {
            try {
                JSONObject res = new JSONObject(remark);
                String action = res.optString("action");
                String formid = res.optJSONObject("data").optString("formid");
                String title = res.optJSONObject("data").optString("title");
                String form_number = res.optJSONObject("data").optString("form_number");
                String question_num = res.optJSONObject("data").optString("question_num");
                String belong_to_room = res.optJSONObject("data").optString("belong_to_room");
                String status = res.optJSONObject("data").optString("status");


                // Only the actions "add", "remove" and "edit" are handled. Any other action is
                // ignored.
                if (action.equals("add") || action.equals("remove") || action.equals("edit")) {
                    if (formDataBeans != null) {
                        if (action.equals("add")) {
                            if (formDataBeans.getData() != null) {
                                FormDataBean.DataDTO dataDTO = new FormDataBean.DataDTO();
                                // The first form added to an empty list is selected and loaded at
                                // once. Later additions are appended unselected, and the page
                                // stays where it is.
                                if (formDataBeans.getData().isEmpty()) {
                                    dataDTO.setSelected(true);
                                    setFormId(formid).setFormNum(form_number);
                                    setStatus(status);
                                    loadUrl();
                                } else {
                                    dataDTO.setSelected(false);
                                }

                                // The bottom action bar is shown only to teachers and assistants,
                                // and the no-data placeholder is hidden now that the list has an
                                // entry.
                                if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                                    llyt_formdata_buttom.setVisibility(View.VISIBLE);
                                } else {
                                    llyt_formdata_buttom.setVisibility(View.GONE);
                                }
                                rlyt_associate_nodata_left.setVisibility(View.GONE);
                                mWjWebView.setVisibility(View.VISIBLE);

                                dataDTO.setFormid(formid);
                                dataDTO.setTitle(title);
                                dataDTO.setquestion_num(question_num);
                                dataDTO.setbelong_to_room(belong_to_room);
                                dataDTO.setStatus(status);

                                // The new entry always goes to the end of the list. The remove
                                // button label is then taken from this entry, even when it is not
                                // the selected one.
                                formDataBeans.getData().add(dataDTO);
                                setRemoveName(dataDTO);

                                format_left_view.setQuestionDTOList(formDataBeans.getData());
                            }
                        } else if (action.equals("remove")) {
                            //删除了当前问卷
                            if (formDataBeans.getData() != null && formDataBeans.getData().size() > 0) {
                                // The last entry whose formid matches wins. If none matches, the
                                // index stays -1 and the method returns with the list unchanged.
                                int previewisDeleteIndex = -1;
                                for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                    if ((formDataBeans.getData().get(i)).getFormid().equals(formid)) {
                                        previewisDeleteIndex = i;
                                    }
                                }
                                if (previewisDeleteIndex < 0) {
                                    return;
                                }
                                formDataBeans.getData().remove(previewisDeleteIndex);
                                // After a removal the first remaining entry becomes selected. Its
                                // form number is fetched from the server before the page loads.
                                if (formDataBeans.getData().size() > 0) {
                                    //删除后自动切到第一个
                                    for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                        if (i == 0) {
                                            (formDataBeans.getData().get(0)).setSelected(true);
                                        } else {
                                            (formDataBeans.getData().get(i)).setSelected(false);
                                        }
                                    }
                                    TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                                        @Override
                                        public void success(int statusCode, JSONObject responseContent) {
                                            FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                                            formDataNumberBean.setForm_number(responseContent.optJSONObject("data").optString("form_number"));
                                            formDataNumberBean.setAnswer_num(responseContent.optJSONObject("data").optString("answer_num"));

                                            // Reads entry 0 when the reply arrives, not when the
                                            // request was sent, and takes the form number from the
                                            // server reply.
                                            setFormId(formDataBeans.getData().get(0).getFormid()).setFormNum(formDataNumberBean.getForm_number());
                                            setStatus((formDataBeans.getData().get(0)).getStatus());
                                            loadUrl();
                                            setRemoveName(formDataBeans.getData().get(0));
                                        }
                                    }, formDataBeans.getData().get(0).getFormid());
                                } else {
                                    //没了问卷  设置默认值
                                    mWjWebView.setVisibility(View.GONE);
                                    llyt_formdata_buttom.setVisibility(View.GONE);
                                    rlyt_associate_nodata_left.setVisibility(View.VISIBLE);
                                }
                                // The left list is refreshed in both cases, so the removed row
                                // disappears.
                                format_left_view.setQuestionDTOList(formDataBeans.getData());
                            }

                        } else if (action.equals("edit")) {
                            if (formDataBeans.getData() != null && formDataBeans.getData().size() > 0) {
                                // Defaults to 0. If formid is not found, entry 0 is marked
                                // selected while formId is still set to the edited formid.
                                int previewisEditerNums = 0;
                                for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                    if ((formDataBeans.getData().get(i)).getFormid().equals(formid)) {
                                        previewisEditerNums = i;
                                    }
                                }
                                for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                    if (i == previewisEditerNums) {
                                        (formDataBeans.getData().get(i)).setSelected(true);
                                    } else {
                                        (formDataBeans.getData().get(i)).setSelected(false);
                                    }
                                }
                                format_left_view.setQuestionDTOList(formDataBeans.getData());
                                // For an edit, the form number comes straight from the message and
                                // no server lookup is made.
                                setFormId(formid).setFormNum(form_number);
                                setStatus(status);
                                loadUrl();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

    }

    // 设置“删除”或者“解除关联”
    private void setRemoveName(FormDataBean.DataDTO bean) {
        // An empty belong_to_room, or one equal to "0", labels the button as removing an
        // association. Any other value labels it as delete.
        if (!TextUtils.isEmpty(bean.getbelong_to_room())) {
            if (bean.getbelong_to_room().equals("0")) {
                tv_formdata_remove.setText(mContext.getString(R.string.tk_remove_associate));
            } else {
                tv_formdata_remove.setText(mContext.getString(R.string.del));
            }
        } else {
            tv_formdata_remove.setText(mContext.getString(R.string.tk_remove_associate));
        }
    }

    /**
     * Picks the tablet or phone layout. The same view ids are then looked up in whichever layout
     * was inflated.
     */
    private void initWindowView() {
        if (Tools.isPad()) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_wj, null);
        } else {
            mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_wj_phone, null);
        }
        setContentView(mView);

        int width, height;

        // Height is 680/768 of the screen height. Width keeps a 920:630 shape for teachers and
        // assistants, or 633:680 for everyone else. Multiplying before dividing limits integer
        // truncation. For a 1536-px screen: height 1360, teacher width 1986, other width 1266.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            height = ScreenScale.getScreenHeight(mContext) * 680 / 768;
            width = height * 920 / 630;
        } else {
            height = ScreenScale.getScreenHeight(mContext) * 680 / 768;
            width = height * 633 / 680;
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // Touching outside does not close the dialog. It closes only through the close button, a
        // submit, or the calls that dismiss it.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mWjWebView = (TKLiveWebView) mView.findViewById(R.id.wv_live_wj);
        format_left_view = mView.findViewById(R.id.format_left_view);
        formDataAssociateView = mView.findViewById(R.id.formdata_associate);
        llyt_web = mView.findViewById(R.id.llyt_web);
        rlyt_associate_nodata_left = mView.findViewById(R.id.rlyt_associate_nodata_left);
        tv_formdata_pub_again = mView.findViewById(R.id.tv_formdata_pub_again);
        tv_formdata_remove = mView.findViewById(R.id.tv_formdata_remove);
        tv_formdata_pub = mView.findViewById(R.id.tv_formdata_pub);
        tv_formdata_pub_already = mView.findViewById(R.id.tv_formdata_pub_already);
        tv_formdata_stop_answer = mView.findViewById(R.id.tv_formdata_stop_answer);
        tv_formdata_send_answer = mView.findViewById(R.id.tv_formdata_send_answer);
        tv_answer_number = mView.findViewById(R.id.tv_answer_number);
        llyt_formdata_buttom = mView.findViewById(R.id.llyt_formdata_buttom);
        iv_close_formdata = mView.findViewById(R.id.iv_close_formdata);
    }

    /**
     * Non-staff users lose the left list, the bottom bar and the placeholder for the dialog's
     * lifetime. showRemarkFormata and refreshFormdata may show the bar again only for staff.
     */
    private void initData() {
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            format_left_view.setVisibility(View.VISIBLE);
        } else {
            format_left_view.setVisibility(View.GONE);
            llyt_formdata_buttom.setVisibility(View.GONE);
            rlyt_associate_nodata_left.setVisibility(View.GONE);
        }


        lang = GetSystenLanguageUtil.getSysytemLanguage(mContext).toLowerCase().replace("-", "_");
        //从房间获取Version
        webFormVersion = TKRoomManager.getInstance().getFormVersion();
        if (TextUtils.isEmpty(webFormVersion)) {
            getWebFormVersion();
        }
    }

    /**
     * Fluent setter. The value lasts only until the next page load recomputes mode.
     */
    public TKLiveWjDialog setMode(String mode) {
        this.mode = mode;
        return this;
    }

    /**
     * formId must not be null, because equals is called on it. Passing "12" twice in a row leaves
     * isPreFormId true after the second call, so loadUrl keeps isSubmit.
     */
    public TKLiveWjDialog setFormId(String formId) {
        isPreFormId = formId.equals(this.formId);
        this.formId = formId;
        return this;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * Same rule as setFormId. The form number must not be null, and the flag records whether it
     * repeats the previous one.
     */
    public TKLiveWjDialog setFormNum(String formNum) {
        isPreFormNum = formNum.equals(this.formNum);
        this.formNum = formNum;
        return this;
    }

    // 展示白板文件中关联的问卷
    public void showRemarkFormata(JSONObject response) {
        isFromRemark = true;

        responseRemark = response;

        setFormId(response.optJSONObject("data").optString("formid")).setFormNum(response.optJSONObject("data").optJSONObject("publishDetailList").optString("form_number"));

        format_left_view.setVisibility(View.GONE);
        rlyt_associate_nodata_left.setVisibility(View.GONE);
        mWjWebView.setVisibility(View.VISIBLE);

        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            llyt_formdata_buttom.setVisibility(View.VISIBLE);
        } else {
            llyt_formdata_buttom.setVisibility(View.GONE);
        }


        // Read before the async count request so the mode choice below does not wait for the
        // reply.
        String status = response.optJSONObject("data").optString("status");
        TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject responseContent) {
                // An empty answer_num counts as 0. Otherwise the text must parse as an int.
                if (!TextUtils.isEmpty(responseContent.optJSONObject("data").optString("answer_num")))
                    answerCount = Integer.parseInt(responseContent.optJSONObject("data").optString("answer_num"));
                else answerCount = 0;
                setAnswerNumber(answerCount + "");
            }
        }, formId);

        // Staff always see the preview and get status buttons. Other users preview a form that is
        // ended ("2") or has results ("3"), and patrol or parent users always preview.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            setStatus(status);
            mode = "preview";
        } else {
            if ("3".equals(status) || "2".equals(status) || TKUserUtil.mySelf_isPatrolAndParent()) {
                mode = "preview";
            } else {
                mode = "write";
            }
        }

        // Built from the static version and language, so a version fetched later affects only
        // later loads.
        String roomHost = TKLiveConstants.getLiveFormUrl(webFormVersion, mode, formId, formNum, FORM_TYPE, lang);
        mWjWebView.loadUrl(roomHost);
    }

    /**
     * Last known answer count. It is replaced by server replies, reset to 0 when publishing, and
     * incremented locally by refreshQuestionnaireCount.
     */
    private int answerCount = 0;

    /**
     * Formats the localized count text and colours the number blue and the rest dark. indexOf
     * takes the first occurrence of the number's text. If the formatted text were "Answers 12",
     * indexes 0 to 8 are dark, 8 to 10 blue, and 10 to 10 dark.
     */
    private void setAnswerNumber(String answerNum) {
        String all = mContext.getString(R.string.tk_answer_number, answerNum);
        ForegroundColorSpan color1 = new ForegroundColorSpan(Color.parseColor("#232325"));
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.parseColor("#3997F8"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(all);
        ssb.setSpan(color1, 0, all.indexOf(answerNum), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(color2, all.indexOf(answerNum), all.indexOf(answerNum) + answerNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(color1, all.indexOf(answerNum) + answerNum.length(), all.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_answer_number.setText(ssb);
    }

    /**
     * Handles a message with action, id and form_number. The last entry whose formid equals id is
     * selected, defaulting to entry 0. The action word is mapped to a status, and the page is
     * reloaded. Does nothing while the room list is empty or unfetched.
     */
    public void refreshFormDataStatus(JSONObject json) {

        if (formDataBeans != null && formDataBeans.getData() != null && formDataBeans.getData().size() > 0) {
            String action = json.optString("action");
            String id = json.optString("id");
            String form_number = json.optString("form_number");

            int isIndex = 0;
            for (int i = 0; i < formDataBeans.getData().size(); i++) {
                if ((formDataBeans.getData().get(i)).getFormid().equals(id)) {
                    isIndex = i;
                }
            }

            for (int i = 0; i < formDataBeans.getData().size(); i++) {
                if (i == isIndex) {
                    formDataBeans.getData().get(isIndex).setSelected(true);
                } else {
                    formDataBeans.getData().get(i).setSelected(false);
                }
            }

            format_left_view.setQuestionDTOList(formDataBeans.getData());
            setFormId(id).setFormNum(form_number);
            setStatus(transStatus(action));
            loadUrl();
        }
    }

    /**
     * type "0" fetches the association list and "1" the room's list, with title as the search
     * text. isFlash true also re-chooses the selected form and reloads the page. With isFlash
     * false, only the list and the visible panels change. The server's reply decides which panels
     * are shown when it arrives.
     */
    public void getFormateData(String type, String title, boolean isFlash) {
        isFromRemark = false;
        TKLiveApi.getInstance().getForms(new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject responseContent) {
                try {
                    FormDataBean bean = TKLiveApi.getInstance().toFormDataBean(responseContent);

                    // The association view replaces the left list and web area, and its list is
                    // swapped for the new result.
                    if (type.equals("0")) {
                        format_left_view.setVisibility(View.GONE);
                        llyt_web.setVisibility(View.GONE);

                        formDataAssociateView.setVisibility(View.VISIBLE);
                        formDataAssociateBeans = bean;
                        formDataAssociateView.setQuestionDTOList(formDataAssociateBeans.getData());
                    } else if (type.equals("1")) {
                        formDataAssociateView.setVisibility(View.GONE);
                        format_left_view.setVisibility(View.VISIBLE);
                        llyt_web.setVisibility(View.VISIBLE);

                        formDataBeans = bean;

                        if (formDataBeans.getData() != null && !formDataBeans.getData().isEmpty()) {
                            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                                llyt_formdata_buttom.setVisibility(View.VISIBLE);
                            } else {
                                llyt_formdata_buttom.setVisibility(View.GONE);
                            }
                            rlyt_associate_nodata_left.setVisibility(View.GONE);
                            mWjWebView.setVisibility(View.VISIBLE);

                            //如果再次获取列表（再次拉起或者刷新列表）
                            if (isFlash) {
                                //如果列表中存在发布状态的，默认选中
                                int isIndex = 0;
                                // Clears every selection first, then keeps the last entry with
                                // status "1". Statuses ["0","1","2","1"] select index 3. If no
                                // entry has "1", index 0 is selected.
                                boolean isStatusOne = false;
                                for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                    formDataBeans.getData().get(i).setSelected(false);
                                    if (formDataBeans.getData().get(i).getStatus().equals("1")) {
                                        isIndex = i;
                                        isStatusOne = true;
                                    }
                                }
                                if (isStatusOne) {
                                    formDataBeans.getData().get(isIndex).setSelected(true);
                                } else {
                                    formDataBeans.getData().get(0).setSelected(true);
                                }
                                format_left_view.setQuestionDTOList(formDataBeans.getData());
                                // Copied into a variable that is never reassigned so the anonymous
                                // callback can capture it, because isIndex changes inside the
                                // loop.
                                int finalIsIndex = isIndex;
                                TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                                    @Override
                                    public void success(int statusCode, JSONObject responseContent) {
                                        FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                                        formDataNumberBean.setForm_number(responseContent.optJSONObject("data").optString("form_number"));
                                        formDataNumberBean.setAnswer_num(responseContent.optJSONObject("data").optString("answer_num"));

                                        if (!TextUtils.isEmpty(responseContent.optJSONObject("data").optString("answer_num")))
                                            answerCount = Integer.parseInt(responseContent.optJSONObject("data").optString("answer_num"));
                                        else answerCount = 0;
                                        setAnswerNumber(answerCount + "");

                                        // The form number comes from the server reply, not from
                                        // the list entry, and the entry is read again when the
                                        // reply arrives.
                                        setFormId(formDataBeans.getData().get(finalIsIndex).getFormid()).setFormNum(formDataNumberBean.getForm_number());
                                        setStatus((formDataBeans.getData().get(finalIsIndex)).getStatus());
                                        loadUrl();
                                    }
                                }, formDataBeans.getData().get(finalIsIndex).getFormid());
                            }
                        } else {
                            /**没有问卷**/
                            mWjWebView.setVisibility(View.GONE);

                            // The list is still refreshed, so the left view shows the empty
                            // result, while the placeholder replaces the page.
                            format_left_view.setQuestionDTOList(formDataBeans.getData());

                            llyt_formdata_buttom.setVisibility(View.GONE);

                            rlyt_associate_nodata_left.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }, title, "1", "100", "0", type);
    }

    /**
     * Resets isSubmit only when setFormId or setFormNum received a new value, so reloading the
     * same form after a submit cannot trigger a second submit. The actual load waits on
     * requestAnswerReview.
     */
    public void loadUrl() {
        if (!isPreFormId || !isPreFormNum) {
            isSubmit = false;
        }
        requestAnswerReview();
    }

    private void initListener() {
        mWjWebView.setOnLiveFormListener(new TKLiveWebView.OnLiveFormListener() {
            @Override
            public void onSubmitListener() {
                TKToast.showToast(mContext, R.string.submit_sucuess);
                mWjWebView.setAnswerData(null);

                isSubmit = true;
                dismiss();
            }

            @Override
            public void onCloseListener() {
                // 关闭
                if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                    TKRoomManager.getInstance().delMsg("ArousalQuestionnaire", "ArousalQuestionnaire", "__allSuperUsers", null);
                }
                dismiss();
            }

            @Override
            public void onErrorListener(String errMessage) {
                // Empty error texts produce no toast. The application context is used for the
                // toast.
                if (!TextUtils.isEmpty(errMessage)) {
                    TKToast.showToast(mContext.getApplicationContext(), errMessage);
                }
            }
        });

        // Records where the finger lifts so the keyboard handler knows where the user tapped.
        // Returning false lets the web view still handle every touch.
        mWjWebView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    upY = (int) event.getRawY();
                }
                return false;
            }
        });

        // position is assumed to be a valid index into formDataBeans. The status buttons and
        // remove label update at once, while the page waits for the form number lookup.
        format_left_view.formDataLeftAdapter.setOnItemClickListener(new FormDataLeftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setStatus(formDataBeans.getData().get(position).getStatus());

                if (!TextUtils.isEmpty(formDataBeans.getData().get(position).getbelong_to_room())) {
                    if (formDataBeans.getData().get(position).getbelong_to_room().equals("0")) {
                        tv_formdata_remove.setText(mContext.getString(R.string.tk_remove_associate));
                    } else {
                        tv_formdata_remove.setText(mContext.getString(R.string.del));
                    }
                } else {
                    tv_formdata_remove.setText(mContext.getString(R.string.tk_remove_associate));
                }
                for (int i = 0; i < formDataBeans.getData().size(); i++) {
                    if (i == position) {
                        formDataBeans.getData().get(i).setSelected(true);
                    } else {
                        formDataBeans.getData().get(i).setSelected(false);
                    }
                }
                format_left_view.setQuestionDTOList(formDataBeans.getData());
                // Captured once so the reply loads the clicked form, even if the list or selection
                // changed while the request was in flight.
                final String itemFormId = formDataBeans.getData().get(position).getFormid();
                TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                    @Override
                    public void success(int statusCode, JSONObject responseContent) {
                        FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                        formDataNumberBean.setForm_number(responseContent.optJSONObject("data").optString("form_number"));
                        formDataNumberBean.setAnswer_num(responseContent.optJSONObject("data").optString("answer_num"));

                        setFormId(itemFormId).setFormNum(formDataNumberBean.getForm_number());
                        loadUrl();
                    }
                }, itemFormId);
            }
        });

        // All these views share onClick, which dispatches on view id.
        format_left_view.rlyt_associate.setOnClickListener(this);
        tv_formdata_pub_again.setOnClickListener(this);
        tv_formdata_remove.setOnClickListener(this);
        tv_formdata_pub.setOnClickListener(this);
        tv_formdata_pub_already.setOnClickListener(this);
        tv_formdata_stop_answer.setOnClickListener(this);
        tv_formdata_send_answer.setOnClickListener(this);
        iv_close_formdata.setOnClickListener(this);
        formDataAssociateView.iv_close_associate.setOnClickListener(this);


        formDataAssociateView.setFormDataAssociateListener(new FormDataAssociateView.FormDataAssociateListener() {
            @Override
            public void relationRoom() {
                formDataAssociateView.setVisibility(View.GONE);
                format_left_view.setVisibility(View.VISIBLE);
                llyt_web.setVisibility(View.VISIBLE);
                getFormateData("1", "", true);
            }
        });

        format_left_view.rft_search_formdata.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the keyboard's search action or IME_NULL, which arrives for a
                // plain enter key. A null text searches with "". isFlash false leaves the current
                // page alone.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    getFormateData("1", format_left_view.rft_search_formdata.getText() == null ? "" : format_left_view.rft_search_formdata.getText().toString().trim(), false);
                    return true;
                }
                return false;
            }
        });

        formDataAssociateView.edt_search_associate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    getFormateData("0", formDataAssociateView.edt_search_associate.getText() == null ? "" : formDataAssociateView.edt_search_associate.getText().toString().trim(), false);
                    // The trimmed key is also handed to the adapter, separately from the request.
                    formDataAssociateView.formDataAssociateAdapter.setSearchKey(formDataAssociateView.edt_search_associate.getText() == null ? "" : formDataAssociateView.edt_search_associate.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    //老师结束问卷
    public void endQuestionnaireTeacher(String formid) {
        if (isShowing()) {
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                if (formDataBeans != null && formDataBeans.getData() != null && !formDataBeans.getData().isEmpty()) {
                    for (int i = 0; i < formDataBeans.getData().size(); i++) {
                        if (formDataBeans.getData().get(i).getFormid().equals(formid))
                            setStatus("3");
                    }
                }
            }
        }
    }


    /**
     * Dismisses only if the owning Activity is still alive, which requires mContext to be an
     * Activity when the dialog is showing. Afterwards, anyone but patrol or parent users submits
     * their current answers once, guarded by isSubmit.
     */
    public void endQuestionnaire() {
        if (isShowing()) {
            if(!((Activity) mContext).isFinishing()&&!((Activity) mContext).isDestroyed()){
                this.dismiss();
            }
        }

        // 提交答案
        if (!TKUserUtil.mySelf_isPatrolAndParent()) {
            // isSubmit is set before the request goes out, so a repeated call cannot submit twice.
            // The answers are cleared right after they are passed on.
            if (mWjWebView != null && !isSubmit) {
                isSubmit = true;
                TKToast.showToast(mContext, R.string.stop_answering);
                requestSubmitForm(mWjWebView.getAnswerData());
                mWjWebView.setAnswerData(null);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The first layout pass only records the baseline. A drop of more than 200 px counts as the
     * keyboard opening and an increase of more than 200 px as it closing. From 1600 to 900 raises
     * the page and 900 becomes the baseline; back to 1600 lowers it. Changes of 200 px or less
     * keep the old baseline.
     */
    ViewTreeObserver.OnGlobalLayoutListener wjGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            mView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.height();
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度没有变化，可以不用处理
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }

            //根视图显示高度变小超过200，可以看作键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // upWjView runs before the baseline is updated, because it needs the height from
                // before the keyboard appeared.
                upWjView(visibleHeight);
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            //根视图显示高度变大超过200，可以看作键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                downWjView();
                rootViewVisibleHeight = visibleHeight;
            }
        }
    };

    /**
     * Registers the keyboard listener. onDetachedFromWindow removes the same listener object.
     */
    private void getInPutHight() {
        if (mView != null) {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(wjGlobalLayoutListener);
        }
    }

    /**
     * Destroys both web views and unregisters the layout listener when the dialog leaves the
     * window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWjWebView != null) {
            mWjWebView.onDestroy();
        }
        if (formDataAssociateView.formdata_associate_preview != null) {
            formDataAssociateView.formdata_associate_preview.onDestroy();
        }
        if (mView != null) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(wjGlobalLayoutListener);
        }
    }

    /**
     * 获取服务器问卷版本
     */
    private void getWebFormVersion() {
        TKLiveApi.getInstance().getWebFormVersion(new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    webFormVersion = jsonObject.getString("data");
                    //本地缓存
                    SharePreferenceUtil.saveLiveRoomWebFormVersion(mContext, webFormVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }
        });
    }

    /**
     * 提交答案
     *
     * @param answerData
     */
    private void requestSubmitForm(JSONObject answerData) {
        TKLiveApi.getInstance().requestSubmitForm(formId, formNum, lang, answerData, null);
    }

    /**
     * status must not be null, because switch on a String dereferences it. Every button is hidden
     * first so no button from an earlier status survives. Any value other than "0" to "3",
     * including "", leaves only the answer count visible.
     */
    public void setStatus(String status) {
        tv_formdata_pub_again.setVisibility(View.GONE);
        tv_formdata_remove.setVisibility(View.GONE);
        tv_formdata_pub.setVisibility(View.GONE);
        tv_formdata_pub_already.setVisibility(View.GONE);
        tv_formdata_stop_answer.setVisibility(View.GONE);
        tv_formdata_send_answer.setVisibility(View.GONE);
        tv_answer_number.setVisibility(View.VISIBLE);
        switch (status) {
            case "1": // 发布中
                tv_formdata_stop_answer.setVisibility(View.VISIBLE);
                break;
            case "0": // 未发布
                // In the whiteboard-form mode the remove button never appears, for any status.
                tv_formdata_remove.setVisibility(isFromRemark ? View.GONE : View.VISIBLE);
                tv_formdata_pub.setVisibility(View.VISIBLE);
                tv_answer_number.setVisibility(View.GONE);
                break;
            case "2": // 结束答题
                tv_formdata_pub_again.setVisibility(View.VISIBLE);
                tv_formdata_remove.setVisibility(isFromRemark ? View.GONE : View.VISIBLE);
                tv_formdata_send_answer.setVisibility(View.VISIBLE);
                break;
            case "3": // 已公布
                tv_formdata_pub_again.setVisibility(View.VISIBLE);
                tv_formdata_remove.setVisibility(isFromRemark ? View.GONE : View.VISIBLE);
                tv_formdata_pub_already.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps action words to status codes: "pub" and "repub" both give "1", "end" gives "2",
     * "result" gives "3". Anything else gives "".
     */
    private String transStatus(String status) {
        switch (status) {
            case "end":
                return "2";
            case "pub":
                return "1";
            case "result":
                return "3";
            case "repub":
                return "1";
        }
        return "";
    }


    /**
     * Asks the server whether this form is published and already answered, then builds and loads
     * the URL. The answer count is fetched separately and may arrive before or after the page
     * loads.
     */
    private void requestAnswerReview() {
        TKLiveApi.getInstance().requestAnswerReview(formId, formNum, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    JSONObject data = json.getJSONObject("data");
                    String status = data.getString("publish_status");

                    String hasAnswer = data.getString("has_answer");// 是否填写问卷

                    TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                        @Override
                        public void success(int statusCode, JSONObject responseContent) {
                            FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                            formDataNumberBean.setForm_number(responseContent.optJSONObject("data").optString("form_number"));
                            formDataNumberBean.setAnswer_num(responseContent.optJSONObject("data").optString("answer_num"));

                            if (!TextUtils.isEmpty(responseContent.optJSONObject("data").optString("answer_num")))
                                answerCount = Integer.parseInt(responseContent.optJSONObject("data").optString("answer_num"));
                            else answerCount = 0;
                            setAnswerNumber(answerCount + "");
                        }
                    }, formId);

                    if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                        mode = "preview";
                    } else {
                        // Non-staff users preview when the form is ended or has results, when they
                        // already answered ("1"), or when they are patrol or parent users.
                        // Otherwise they write.
                        if ("3".equals(status) || "2".equals(status) || "1".equals(hasAnswer) || TKUserUtil.mySelf_isPatrolAndParent()) {
                            mode = "preview";
                        } else {
                            mode = "write";
                        }
                    }
                } catch (JSONException e) {
                    // If the reply lacks these fields, mode keeps its previous value and the page
                    // below is still loaded.
                    e.printStackTrace();
                }

                String roomHost = TKLiveConstants.getLiveFormUrl(webFormVersion, mode, formId, formNum, FORM_TYPE, lang);
                // The web view is told the mode before loading, so its listeners know whether the
                // page is editable.
                mWjWebView.setMode(mode);
                mWjWebView.loadUrl(roomHost);
            }

            @Override
            public void onFailure(int statusCode, String failureContent) {
                // A failed review request only logs, so the page is not reloaded and keeps showing
                // the previous form.
                TKLog.i("failureContent:" + failureContent + "--statusCode:" + statusCode);
            }
        });
    }

    /**
     * 弹起问卷
     *
     * @param visibleHeight
     */
    private void upWjView(int visibleHeight) {
        // With old height R, new height V and tap Y U, offset is (R-V)-(V-U). Taps in the top half
        // of V need no lift. With R 1600 and V 900: U 400 gives 0, U 1000 gives 800, and U 1300
        // gives 1100 plus the 50 by which it passes 1250, so 1150.
        int offset = 0;
        offset = rootViewVisibleHeight - visibleHeight - (visibleHeight - upY);
        if (upY <= visibleHeight / 2) {
            offset = 0;
        }
        /**判断是否需要滚动**/
        if (upY > (rootViewVisibleHeight - visibleHeight) / 2 + visibleHeight) {
            offset = offset + (upY - (visibleHeight + (rootViewVisibleHeight - visibleHeight) / 2));
        }
        // The pixel offset is scaled to the screen height and converted to dp before the web view
        // is animated upward.
        AnimationUtil.getInstance().rolemoveUpView(mWjWebView, KeyBoardUtil.px2dp(mContext, ScreenScale.getScaleValueByHeight(getContext(), offset)));
    }

    /**
     * 回滚问卷
     */
    private void downWjView() {
        // Returns the web view to its resting position after the keyboard hides.
        AnimationUtil.getInstance().roleBackView(mWjWebView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlyt_associate) { // 关联课程
            getFormateData("0", "", false);
        } else if (v.getId() == R.id.iv_close_associate) { // 已绑定课程 -》 关联课程
            // Closing the association view returns to the room list without reselecting or
            // reloading the page.
            getFormateData("1", "", false);
        } else if (v.getId() == R.id.tv_formdata_pub_again) { // 重新发布
            // Only one form may be published at a time. The count is zeroed locally before the
            // server confirms the republish.
            if (canPub()) {
                answerCount = 0;
                setAnswerNumber("0");
                modifyFormStatus("1", "repub");
            } else {
                TKToast.customToast(mContext, mContext.getString(R.string.tk_un_pub_desc));
            }
        } else if (v.getId() == R.id.tv_formdata_remove) { // 删除问卷
            // The removal request runs only after confirmation. Its reply is not handled here, and
            // the confirmation dialog closes right away without waiting for it.
            Tools.showDialog(mContext, R.string.weiqi_dialog_title, mContext.getString(R.string.tk_sure_remove),
                    mContext.getString(R.string.cancel), mContext.getString(R.string.OK), new Tools.OnDialogClick() {
                        @Override
                        public void dialog_ok(Dialog dialog) {
                            TKLiveApi.getInstance().delRoomForm(new ResponseCallBack() {
                                @Override
                                public void success(int statusCode, JSONObject responseContent) {

                                }
                            }, formId);
                            dialog.dismiss();
                        }
                    });
        } else if (v.getId() == R.id.tv_formdata_pub) { // 公布
            // Same guard as republishing, but sends the "pub" action, so the broadcast tells
            // receivers it is a first publish.
            if (canPub()) {
                answerCount = 0;
                setAnswerNumber("0");
                modifyFormStatus("1", "pub");
            } else {
                TKToast.customToast(mContext, mContext.getString(R.string.tk_un_pub_desc));
            }
        } else if (v.getId() == R.id.tv_formdata_pub_already) { // 已公布

        } else if (v.getId() == R.id.tv_formdata_stop_answer) { // 停止问卷
            // Ending goes through endFormData, which warns first and changes the status five
            // seconds later.
            endFormData(formId, formNum);
        } else if (v.getId() == R.id.tv_formdata_send_answer) { // 发布结果
            // Publishing results moves the form to status "3" and broadcasts the "result" action.
            modifyFormStatus("3", "result");
        } else if (v.getId() == R.id.iv_close_formdata) { // 关闭
            // Same close behaviour as the web page's own close callback.
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                TKRoomManager.getInstance().delMsg("ArousalQuestionnaire", "ArousalQuestionnaire", "__allSuperUsers", null);
            }
            this.dismiss();
        }
    }

    /**
     * In whiteboard mode, publishing is blocked only when the stored status is "1". In list mode
     * it is blocked if any entry has status "1": ["0","2"] allows it, ["0","1"] does not. A
     * missing or empty list allows it.
     */
    private boolean canPub() {
        boolean res = true;

        if (isFromRemark) {  //白板文件中的问卷
            if (responseRemark != null) {
                if (!(responseRemark.optJSONObject("data").optString("status").equals("1"))) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                res = true;
            }
        } else {
            if (formDataBeans != null && formDataBeans.getData() != null && !formDataBeans.getData().isEmpty()) {
                for (FormDataBean.DataDTO bean : formDataBeans.getData()) {
                    if (bean.getStatus().equals("1")) {
                        res = false;
                    }
                }
            }
        }
        return res;
    }


    // 删除问卷
    private void removeFromData() {
        TKLiveApi.getInstance().deleteForm(new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject responseContent) {

            }
        }, formId);
    }

    /**
     * Counts one more answer locally without asking the server. The next server reply replaces the
     * value.
     */
    public void refreshQuestionnaireCount() {
        answerCount++;
        setAnswerNumber(answerCount + "");
    }


    /**
     * 修改问卷状态
     *
     * @param status
     */
    public void modifyFormStatus(String status, String action) {
        TKLiveApi.getInstance().modifyFormStatus(new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject responseContent) {
                if (!(responseContent.optInt("result") == 0)) {
                    TKToast.customToast(mContext, responseContent.optString("message"));
                } else {
                    String form_number = responseContent.optJSONObject("data").optString("form_number");
                    formNum = form_number;
                    // The whiteboard branch acts only while the dialog is showing. It updates the
                    // buttons and the stored response, and adds the whiteboard page and file id to
                    // the broadcast.
                    if (isFromRemark) {
                        if (isShowing()) {
                            try {
                                setStatus(transStatus(action));
                                responseRemark.optJSONObject("data").put("status", transStatus(action));
                                // No "end" broadcast here, because endFormData already sent one
                                // before calling this.
                                if (!action.equals("end")) {
                                    JSONObject j = new JSONObject();
                                    j.put("id", formId);
                                    j.put("action", action);
                                    j.put("isFromPpt", true);
                                    // The form number must be digits or empty. Empty is sent as 0.
                                    j.put("form_number", !TextUtils.isEmpty(form_number) ? Integer.parseInt(form_number) : 0);
                                    j.put("currpage", WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());
                                    j.put("fileId", WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid());
                                    j.put("fromNickname", TKUserUtil.mySelf().getNickName());
                                    j.put("fromRole", TKUserUtil.mySelf_role());
                                    // Appending the current time in milliseconds gives each
                                    // broadcast its own message id.
                                    TKRoomManager.getInstance().pubMsg("QuestionnaireIn", "QuestionnaireIn_" + System.currentTimeMillis(), RoomPubMsgToIdUtil.getInstance().getToExsender(),
                                            j.toString(), true, null, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // formDataBeans must be non-null here. The matching entry's status is
                        // updated so canPub and classOver see the change.
                        if (!formDataBeans.getData().isEmpty()) {
                            for (int i = 0; i < formDataBeans.getData().size(); i++) {
                                if (formDataBeans.getData().get(i).getFormid().equals(formId)) {
                                    formDataBeans.getData().get(i).setStatus(transStatus(action));
                                    setStatus(transStatus(action));
                                }
                            }
                        }

                        if (!action.equals("end")) {
                            JSONObject j = new JSONObject();
                            try {
                                j.put("id", formId);
                                j.put("action", action);
                                if (TextUtils.isEmpty(formNum)) {
                                    j.put("form_number", 0);
                                } else {
                                    j.put("form_number", Integer.parseInt(formNum));
                                }
                                j.put("isFromPpt", false);
                                j.put("fromNickname", TKUserUtil.mySelf().getNickName());
                                j.put("fromRole", TKUserUtil.mySelf_role());
                                // Passes "ClassBegin" where the whiteboard branch passes null.
                                TKRoomManager.getInstance().pubMsg("QuestionnaireIn", "QuestionnaireIn_" + System.currentTimeMillis(), RoomPubMsgToIdUtil.getInstance().getToExsender(),
                                        j.toString(), true, "ClassBegin", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, formId, status, source);
    }

    /**
     * Ends the whiteboard form only while its stored status is "1", using the form number stored
     * in publishDetailList.
     */
    public void closePPt() {
        if (responseRemark != null && responseRemark.optJSONObject("data") != null && responseRemark.optJSONObject("data").optString("formid") != null &&
                responseRemark.optJSONObject("data").optString("status") != null && responseRemark.optJSONObject("data").optString("status").equals("1")) {
            endFormData(responseRemark.optJSONObject("data").optString("formid"), responseRemark.optJSONObject("data").optJSONObject("publishDetailList").optString("form_number"));
        }
    }

    /**
     * In whiteboard mode, a published linked form is ended and nothing more is done. Otherwise
     * every room-list entry with status "1" has its current form number fetched and is then ended.
     */
    public void classOver() {
        if (isFromRemark) {
            if (responseRemark != null && responseRemark.optJSONObject("data").optString("status").equals("1")) {
                if (responseRemark.optJSONObject("data").optString("status") != null && responseRemark.optJSONObject("data").optString("status").equals("1")) {
                    endFormData(responseRemark.optJSONObject("data").optString("formid"), responseRemark.optJSONObject("data").optJSONObject("publishDetailList").optString("form_number"));
                }
                return;
            }
        }
        if (formDataBeans != null && formDataBeans.getData() != null && !formDataBeans.getData().isEmpty()) {
            for (FormDataBean.DataDTO dataDTO : formDataBeans.getData()) {
                if (dataDTO.getStatus().equals("1")) {
                    TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                        @Override
                        public void success(int statusCode, JSONObject responseContent) {
                            FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                            formDataNumberBean.setForm_number(responseContent.optJSONObject("data").optString("form_number"));
                            // dataDTO is the enhanced-for variable, effectively final per
                            // iteration, so each reply ends its own form.
                            endFormData(dataDTO.getFormid(), formDataNumberBean.getForm_number());
                        }
                    }, dataDTO.getFormid());

                }
            }
        }
    }

    /**
     * Shows a five-second warning, broadcasts the end right away, then after 5000 ms changes the
     * status to "2" only if the dialog is still showing. If it was closed in between, this client
     * never changes the status. Handler() binds to the calling thread's Looper, which must exist.
     */
    private void endFormData(String formid, String form_number) {
        /**先提示，再发结束**/
        TKToast.customToastFiveSecond(mContext, mContext.getString(R.string.tk_stop_ing), 5000);

        /**问卷下课前的预告**/
        try {
            if (isFromRemark) {
                JSONObject j = new JSONObject();
                j.put("id", formid);
                j.put("action", "end");
                j.put("isFromPpt", true);
                // Whiteboard forms also carry the current page and file id, so receivers can tell
                // which document the form belongs to.
                j.put("form_number", !TextUtils.isEmpty(form_number) ? Integer.parseInt(form_number) : 0);
                j.put("currpage", WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());
                j.put("fileId", WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid());
                TKRoomManager.getInstance().pubMsg("QuestionnaireIn", "QuestionnaireIn_" + System.currentTimeMillis(), RoomPubMsgToIdUtil.getInstance().getToExsender(),
                        j.toString(), true, null, null);
            } else {
                JSONObject j = new JSONObject();
                j.put("id", formid);
                j.put("action", "end");
                j.put("form_number", TextUtils.isEmpty(form_number) ? 0 : Integer.parseInt(form_number));
                j.put("isFromPpt", false);
                TKRoomManager.getInstance().pubMsg("QuestionnaireIn", "QuestionnaireIn_" + System.currentTimeMillis(), RoomPubMsgToIdUtil.getInstance().getToExsender(),
                        j.toString(), true, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /**5秒后问卷仍在显示，则修改状态为结束**/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    modifyFormStatus("2", "end");
                }
            }
        }, 5000);

    }
}
