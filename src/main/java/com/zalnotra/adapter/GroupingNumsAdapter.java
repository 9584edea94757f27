/*
 * Shows group labels in a RecyclerView, giving checked entries one text color and the rest
 * another. Tapping a label passes that entry's groupNums string to the abstract itemClick, which a
 * subclass implements. The adapter keeps the caller's list itself rather than a copy, so changes
 * to it or to the isChecked flags show once the adapter is notified.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.GroupingNumsBean;

import java.util.List;

public abstract class GroupingNumsAdapter extends RecyclerView.Adapter<GroupingNumsAdapter.MyRecyclerHolder> {

    private List<GroupingNumsBean> list;

    private View view;
    private Context mContent;

    public GroupingNumsAdapter(Context mContent, List<GroupingNumsBean> list) {
        this.mContent = mContent;
        this.list = list;
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row's layout params come from the
        // RecyclerView; the holder keeps its own reference to the label.
        view = LayoutInflater.from(mContent).inflate(R.layout.grouping_nums_adapter, parent, false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, final int position) {

        holder.tv_group_nums.setText(list.get(position).groupNums);

        if (list.get(position).isChecked) {
            // Context.getColor needs API level 23 or later.
            holder.tv_group_nums.setTextColor(mContent.getColor(R.color.color_3997f8));
        } else {
            holder.tv_group_nums.setTextColor(mContent.getColor(R.color.color_2C2E33));
        }

        holder.tv_group_nums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the entry up again when clicked, using the position captured when the row
                // was bound.
                itemClick(list.get(position).groupNums);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final TextView tv_group_nums;

        public MyRecyclerHolder(View view) {
            super(view);
            tv_group_nums = (TextView) view.findViewById(R.id.tv_group_nums);
        }
    }

    public abstract void itemClick(String groupNums);
}
