/*
 * A panel that lists forms to link, with a search box, close icon, empty-state placeholder and an
 * embedded web preview. Constructors inflate the layout first and then wire the list, because
 * initData uses views found by initView. Clicking a row marks it as the only selected item.
 * Preview fetches the form number, then the answer review, and then loads the form page into the
 * web view. The relation button either relates the form and notifies the outer listener, or
 * removes the relation and resets the item's status to "0" locally.
 */
package com.zalnotra.tools.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.http.ResponseCallBack;
import com.zalnotra.R;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.live.TKLiveWebView;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.view.SearchFormDataEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FormDataAssociateView extends LinearLayout {
    /**
     * Starts empty and is handed to the adapter; setQuestionDTOList replaces it with the caller's
     * list and passes that same reference to the adapter, so both read the same items.
     */
    public List<FormDataBean.DataDTO> questionDTOList = new ArrayList<>();
    public FormDataAssociateAdapter formDataAssociateAdapter;
    public RecyclerView rv_associate;
    private Context mContext;
    public View contentView;
    public SearchFormDataEditText edt_search_associate;
    public ImageView iv_close_associate;
    public RelativeLayout rlyt_associate_nodata;
    public LinearLayout llyt_associate_preview;
    public TKLiveWebView formdata_associate_preview;
    /**
     * Called only after a successful relate request; unlike removal, that path does not change the
     * item's status locally.
     */
    public FormDataAssociateListener formDataAssociateListener;

    public void setFormDataAssociateListener(FormDataAssociateListener formDataAssociateListener) {
        this.formDataAssociateListener = formDataAssociateListener;
    }

    /**
     * initView must run before initData, because initData sets up rv_associate.
     */
    public FormDataAssociateView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
    }

    public FormDataAssociateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initData();
    }

    public FormDataAssociateView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        initData();
    }


    /**
     * Called after each preview URL loads, so the listener is set again on every preview.
     * Non-empty errors show as toasts, close hides the preview panel, and submit does nothing.
     */
    private void initListener() {
        formdata_associate_preview.setOnLiveFormListener(new TKLiveWebView.OnLiveFormListener() {
            @Override
            public void onSubmitListener() {
            }

            @Override
            public void onErrorListener(String error) {

                if (!TextUtils.isEmpty(error)){
                    TKToast.showToast(mContext.getApplicationContext(), error);
                }
            }

            @Override
            public void onCloseListener() {
                llyt_associate_preview.setVisibility(GONE);
            }

        });
    }

    /**
     * The adapter is always created in the constructor, so the null check only matters if the
     * field is cleared elsewhere. An empty list shows the placeholder instead of the list, and a
     * null list throws at isEmpty. Items keep any selected flags they already had.
     */
    public void setQuestionDTOList(List<FormDataBean.DataDTO> list) {
        this.questionDTOList = list;
        if (formDataAssociateAdapter != null) {
            formDataAssociateAdapter.setList(list);
        }
        if (list.isEmpty()) {
            rlyt_associate_nodata.setVisibility(VISIBLE);
            rv_associate.setVisibility(GONE);
        } else {
            rlyt_associate_nodata.setVisibility(GONE);
            rv_associate.setVisibility(VISIBLE);
        }
    }

    /**
     * View.inflate with this as the root attaches the layout as this view's children and returns
     * this view, so contentView is the panel itself.
     */
    private void initView() {
        if (Tools.isPad()) {
            contentView = View.inflate(mContext, R.layout.dialog_format_associate_layout, this);
        } else {
            contentView = View.inflate(mContext, R.layout.dialog_format_associate_layout_phone, this);
        }
        rv_associate = contentView.findViewById(R.id.rv_associate);
        edt_search_associate = contentView.findViewById(R.id.edt_search_associate);
        iv_close_associate = contentView.findViewById(R.id.iv_close_associate);
        rlyt_associate_nodata = contentView.findViewById(R.id.rlyt_associate_nodata);
        llyt_associate_preview = contentView.findViewById(R.id.llyt_associate_preview);
        formdata_associate_preview = contentView.findViewById(R.id.formdata_associate_preview);


    }

    public void initData() {
        formDataAssociateAdapter = new FormDataAssociateAdapter(mContext, questionDTOList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_associate.setLayoutManager(layoutManager);
        rv_associate.setAdapter(formDataAssociateAdapter);


        formDataAssociateAdapter.setOnItemClickListener(new FormDataAssociateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                llyt_associate_preview.setVisibility(View.GONE);
                setCheckPosition(position);
            }

            @Override
            public void onPreViewClick(int position) {
                // The panel is shown before the network call finishes, and formId is read now so a
                // later list replacement does not change which form is previewed.
                setCheckPosition(position);
                llyt_associate_preview.setVisibility(View.VISIBLE);
                final String formId = questionDTOList.get(position).getFormid();
                TKLiveApi.getInstance().getFormNumber(new ResponseCallBack() {
                    @Override
                    public void success(int l, JSONObject object1) {
                        FormDataNumberBean formDataNumberBean = new FormDataNumberBean();
                        // The form number from the response's data object is what previewAssociate
                        // puts into the page URL.
                        formDataNumberBean.setForm_number(object1.optJSONObject("data").optString("form_number"));
                        formDataNumberBean.setAnswer_num(object1.optJSONObject("data").optString("answer_num"));
                        previewAssociate(formId, formDataNumberBean.getForm_number(), "preview");

                    }
                }, formId);
            }

            @Override
            public void onAssociateClick(int position, boolean isAssociate) {
                setCheckPosition(position);
                // True means the status is "0": send the form id and type to relate it.
                if (isAssociate) {
                    TKLiveApi.getInstance().relationRoom(new ResponseCallBack() {
                        @Override
                        public void success(int l, JSONObject object) {

                            if (formDataAssociateListener != null) {
                                formDataAssociateListener.relationRoom();
                            }

                        }
                    }, questionDTOList.get(position).getFormid(), questionDTOList.get(position).getType());
                } else {
                    // The item is captured before the request, so on success the same object gets
                    // status "0" even if the list was replaced meanwhile, and setList redraws its
                    // button.
                    final FormDataBean.DataDTO item = questionDTOList.get(position);
                    TKLiveApi.getInstance().delRoomForm(new ResponseCallBack() {
                        @Override
                        public void success(int l, JSONObject object) {
                            item.setrelation_status("0");
                            formDataAssociateAdapter.setList(questionDTOList);
                        }
                    }, item.getFormid());
                }

            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Makes position the only selected item and redraws. The empty check short-circuits, so
     * get(position) is never called on an empty list. An already selected item causes no redraw.
     * For example, with three items and position 1 the flags become false, true, false.
     */
    private void setCheckPosition(int position) {
        if (questionDTOList.isEmpty() || !questionDTOList.get(position).isSelected()) {
            for (int i = 0; i < questionDTOList.size(); i++) {
                if (i == position) {
                    questionDTOList.get(i).setSelected(true);
                } else {
                    questionDTOList.get(i).setSelected(false);
                }
            }
            formDataAssociateAdapter.setList(questionDTOList);
        }

    }

    /**
     * Runs the answer-review request and then loads the form page with the given mode.
     */
    private void previewAssociate(String formId, String formNumber, final String mode) {

        TKLiveApi.getInstance().requestAnswerReview(formId, formNumber, new ResponseCallBack() {
            @Override
            public void success(int l, JSONObject object) {
                String publish_status = "";
                String has_answer = "";
                // If parsing fails, both values stay empty and the page still loads.
                try {
                    publish_status = object.getJSONObject("data").getString("publish_status");
                    has_answer = object.getJSONObject("data").getString("has_answer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Version and language come from static fields on TKLiveWjDialog; "qa" is passed
                // as a fixed argument.
                final String mUrl = TKLiveConstants.getLiveFormUrl(TKLiveWjDialog.webFormVersion, mode, formId, formNumber, "qa", TKLiveWjDialog.lang);

                // The mode is set before loadUrl so the page starts in that mode.
                formdata_associate_preview.setMode(mode);
                formdata_associate_preview.loadUrl(mUrl);
                initListener();
            }
        });
    }

    public interface FormDataAssociateListener {
        void relationRoom();
    }
}
