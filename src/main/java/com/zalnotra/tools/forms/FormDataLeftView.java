/*
 * A panel with a vertical list of form titles, a search box and an association area, choosing a
 * tablet or phone layout. Constructors inflate first and then attach the adapter to the list view
 * found there. The view and its adapter share one list instance, which setQuestionDTOList refills
 * in place, so a notify is enough to redraw.
 */
package com.zalnotra.tools.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.SearchFormDataEditText;

import java.util.ArrayList;
import java.util.List;

public class FormDataLeftView extends LinearLayout {
    /**
     * This same instance is given to the adapter; setQuestionDTOList refills it instead of
     * replacing it, so the adapter keeps seeing the current items.
     */
    public List<FormDataBean.DataDTO> questionDTOList = new ArrayList<>();
    public RecyclerView rlyt_formdata_left;
    private Context mContext;
    public View contentView;
    public FormDataLeftAdapter formDataLeftAdapter;
    public RelativeLayout rlyt_associate;
    public SearchFormDataEditText rft_search_formdata;

    public FormDataLeftView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
    }

    public FormDataLeftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        initData();
    }

    public FormDataLeftView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        initData();
    }

    /**
     * Copies the elements rather than keeping the caller's list; because clear runs first, passing
     * this view's own list would leave it empty.
     */
    public void setQuestionDTOList(List<FormDataBean.DataDTO> list) {
        questionDTOList.clear();
        questionDTOList.addAll(list);
        formDataLeftAdapter.notifyDataSetChanged();
    }

    private void initView() {
        if (Tools.isPad()) {
            contentView = View.inflate(mContext, R.layout.dialog_format_left_layout, this);
        } else {
            contentView = View.inflate(mContext, R.layout.dialog_format_left_layout_phone, this);
        }
        rlyt_formdata_left = contentView.findViewById(R.id.rlyt_formdata_left);
        rft_search_formdata = contentView.findViewById(R.id.rft_search_formdata);
        rlyt_associate = contentView.findViewById(R.id.rlyt_associate);

    }

    /**
     * No click listener is set here; the owner sets one on formDataLeftAdapter.
     */
    public void initData() {
        formDataLeftAdapter = new FormDataLeftAdapter(mContext, questionDTOList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlyt_formdata_left.setLayoutManager(layoutManager);
        rlyt_formdata_left.setAdapter(formDataLeftAdapter);

    }

}
