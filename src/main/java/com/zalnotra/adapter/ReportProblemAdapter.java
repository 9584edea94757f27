/*
 * Shows a tree of report options. An entry with children renders a nested ReportProblemAdapter in
 * place of its select icon, and a leaf entry toggles its own selection when tapped. Every level
 * shares one selectList and one commit view, so a tap at any depth adds or removes a question id
 * in the same list. The commit view stays enabled only while that list is non-empty. setData and
 * setCommitBt must be called before binding, because binding and clicks use list, selectList and
 * commit directly.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.ReportProblemBean;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.List;

public class ReportProblemAdapter extends RecyclerView.Adapter<ReportProblemAdapter.MyViewHolder> {
    private Context context;
    private List<ReportProblemBean> list;
    /**
     * Question ids of the checked leaves. It belongs to the caller and is shared by reference with
     * every nested adapter.
     */
    private List<String> selectList;
    private View commit;
    private boolean isChildAdapter;
    private ItemClickCallBack itemClickCallBack;
    /**
     * Nested adapters are never given this listener, so it fires only from taps on top-level
     * leaves.
     */
    private OnClearSelectedListener onClearSelectedListener;

    public void setOnClearSelectedListener(OnClearSelectedListener onClearSelectedListener) {
        this.onClearSelectedListener = onClearSelectedListener;
    }

    public ReportProblemAdapter(Context context) {
        this.context = context;

    }

    /**
     * Does not notify the RecyclerView; the caller must trigger a refresh after changing data.
     */
    public void setData(List<ReportProblemBean> list, List<String> selectList) {
        this.list = list;
        this.selectList = selectList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied.
        View view = View.inflate(context, R.layout.tk_item_problem, null);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        viewHolder.tvContent.setText(list.get(position).getTitle());
        viewHolder.ivSelect.setSelected(list.get(position).isCheck());
        // A null or empty child list makes the entry a selectable leaf.
        boolean hasChild = list.get(position).getChild() != null && list.get(position).getChild().size() > 0;
        viewHolder.ivSelect.setVisibility(hasChild ? View.GONE : View.VISIBLE);
        viewHolder.rv_group_item.setVisibility(hasChild ? View.VISIBLE : View.GONE);
        // Nested rows use 14sp text and 4dp vertical padding. Top-level rows use 15sp and 10dp.
        viewHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, isChildAdapter ? 14f : 15f);
        viewHolder.tvContent.setTextColor(isChildAdapter ? context.getColor(R.color.color_cc4a4b4e) : context.getColor(R.color.color_23232a));
        int padding = KeyBoardUtil.dp2px(context, isChildAdapter ? 4f:10f);
        viewHolder.rl_problem.setPadding(0,padding,0,padding);

        if (hasChild) {
            // Clears a listener left behind if this recycled holder was previously bound as a
            // leaf.
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.rv_group_item.setLayoutManager(new LinearLayoutManager(context));
            // A fresh nested adapter is built on every bind. It shares selectList and commit, and
            // its item callback does nothing.
            ReportProblemAdapter groupAdapter = new ReportProblemAdapter(context);
            groupAdapter.setIsChildItem(true);
            groupAdapter.setData(list.get(position).getChild(), selectList);
            groupAdapter.setCommitBt(commit);
            groupAdapter.setItemClickCallBack(new ItemClickCallBack() {
                @Override
                public void onItemClick() {

                }
            });
            viewHolder.rv_group_item.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        } else {
            viewHolder.itemView.setOnClickListener(v -> {
                // The position was captured at bind time. If the list has since shrunk, the
                // adapter refreshes instead of indexing past the end.
                if (position >= list.size()) {
                    notifyDataSetChanged();
                    return;
                }
                // The toggle is taken from the icon's current state, then written to both the icon
                // and the entry.
                boolean b = !viewHolder.ivSelect.isSelected();
                viewHolder.ivSelect.setSelected(b);
                list.get(position).setCheck(b);

                if (b) {
                    // The contains checks keep each id in the list at most once.
                    if (!selectList.contains(list.get(position).getQuestionId())) {
                        selectList.add(list.get(position).getQuestionId());
                    }
                } else {
                    if (selectList.contains(list.get(position).getQuestionId())) {
                        selectList.remove(list.get(position).getQuestionId());
                    }
                }
                if (itemClickCallBack != null) {
                    itemClickCallBack.onItemClick();
                }
                // Redraws only this adapter. A parent adapter showing this one as nested rows is
                // not notified.
                notifyDataSetChanged();
                // The commit view is fully opaque and clickable with at least one id selected, and
                // half transparent and unclickable otherwise.
                if (selectList.size() > 0) {
                    commit.setAlpha(1f);
                    commit.setClickable(true);
                } else {
                    commit.setAlpha(.5f);
                    commit.setClickable(false);
                    if (onClearSelectedListener != null) {
                        onClearSelectedListener.onClearSelectedClick();
                    }
                }

            });
        }

    }

    /**
     * Used only to configure nested adapters built in onBindViewHolder.
     */
    private void setItemClickCallBack(ItemClickCallBack itemClickCallBack) {
        this.itemClickCallBack = itemClickCallBack;
    }

    private void setIsChildItem(boolean b) {
        this.isChildAdapter = b;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvContent;
        public ImageView ivSelect;
        public RecyclerView rv_group_item;
        public RelativeLayout rl_problem;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            rl_problem = itemView.findViewById(R.id.rl_problem);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            rv_group_item = itemView.findViewById(R.id.rv_group_item);

        }
    }

    public void setCommitBt(View commit) {
        this.commit = commit;
    }

    public interface ItemClickCallBack {
        void onItemClick();
    }

    public interface OnClearSelectedListener {
        void onClearSelectedClick();
    }

}
