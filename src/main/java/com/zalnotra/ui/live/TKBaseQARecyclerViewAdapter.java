package com.zalnotra.ui.live;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base adapter of the Q&A lists: holds the list shown; subclasses bind its items.
 */
public abstract class TKBaseQARecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> dataList;

    public void setData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
