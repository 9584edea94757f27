package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerDetailsBean;
import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题详情列表：已作答页每行是姓名、答案（与正确答案相同为常规色，否则为错误色）和用时；
 * 未作答页只列姓名
 */
public class AnswerDetailsAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<AnswerDetailsBean> list = new ArrayList<>();
    private boolean isAnsweredSelect = true;
    private String rightOptionString = "";

    public AnswerDetailsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AnswerDetailsBean> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setIsAnsweredSelect(boolean answeredSelect) {
        isAnsweredSelect = answeredSelect;
    }

    public void setRightOptionString(String rightOptionString) {
        this.rightOptionString = rightOptionString;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details, parent, false);
        }
        RelativeLayout rlRoot = view.findViewById(R.id.rl_root);
        TextView name = view.findViewById(R.id.amswer_item_details_name);
        TextView answers = view.findViewById(R.id.amswer_item_details_answers);
        TextView time = view.findViewById(R.id.amswer_item_details_time);
        AnswerDetailsBean bean = list.get(position);
        name.setText(bean.getNickname());
        if (isAnsweredSelect && bean.getAnswer() != null) {
            String answer = bean.getAnswer().replace(",", "");
            answers.setText(answer);
            boolean right = answer.equals(rightOptionString);
            answers.setTextColor(mContext.getColor(right ? R.color.color_4a4b4e : R.color.color_ffeb4e3d));
            rlRoot.setBackground(mContext.getDrawable(right ? R.drawable.tk_answer_item_details_bg : R.drawable.tk_answer_item_details_error_bg));
            time.setText(bean.getTime());
        } else {
            answers.setText("");
            time.setText("");
            rlRoot.setBackground(null);
        }
        return view;
    }
}
