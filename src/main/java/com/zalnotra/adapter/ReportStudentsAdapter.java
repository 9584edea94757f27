/*
 * Reuses the problem item layout for a list of students. Padding, height and margin are adjusted
 * in code, and checked entries get a highlighted background and a visible select icon.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnotra.R;
import com.zalnotra.entity.ReportProblemBean;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.List;

public class ReportStudentsAdapter extends BaseRecyclerViewAdapter<ReportProblemBean> {
    public ReportStudentsAdapter(Context context, List<ReportProblemBean> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    protected void onBindData(RecyclerViewHolder viewHolder, ReportProblemBean item, int position) {
        viewHolder.itemView.setPadding(KeyBoardUtil.dp2px(mContext, 19f), 0, KeyBoardUtil.dp2px(mContext, 19f), 0);
        // The cast requires tv_content's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.getTextView(R.id.tv_content).getLayoutParams();
        layoutParams.height = KeyBoardUtil.dp2px(mContext, 38f);
        layoutParams.leftMargin = KeyBoardUtil.dp2px(mContext, 4f);
        viewHolder.getTextView(R.id.tv_content).setLayoutParams(layoutParams);
        viewHolder.getTextView(R.id.tv_content).setGravity(Gravity.CENTER_VERTICAL);
        viewHolder.itemView.setBackgroundResource(item.isCheck()? R.color.tk_report_stu:R.color.white);
        viewHolder.getTextView(R.id.tv_content).setText(item.getTitle());
        viewHolder.getImageView(R.id.iv_select).setImageResource(R.drawable.tk_report_stu_select);
        // INVISIBLE keeps the icon's space, so the text does not shift between checked and
        // unchecked rows.
        viewHolder.getImageView(R.id.iv_select).setVisibility(item.isCheck()?View.VISIBLE:View.INVISIBLE);
    }
}
