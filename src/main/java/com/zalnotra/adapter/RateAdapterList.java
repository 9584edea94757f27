/*
 * Lists strings and marks exactly one row as selected: the row at selectPosition, which starts at
 * 0. setSelectPosition moves the mark and redraws every row.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.List;

public class RateAdapterList extends BaseRecyclerViewAdapter<String> {

    private int selectPosition = 0;
    public RateAdapterList(Context context, List<String> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    protected void onBindData(RecyclerViewHolder viewHolder, String item, int position) {
        TextView textView = viewHolder.getTextView(R.id.tv_rate);
        textView.setText(item);
        // A position outside the list leaves no row selected.
        textView.setSelected(selectPosition == position);
    }
    public void setSelectPosition(int position){
        this.selectPosition = position;
        notifyDataSetChanged();
    }
}
