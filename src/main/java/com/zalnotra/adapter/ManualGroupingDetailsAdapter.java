/*
 * RecyclerView adapter that reuses RandomGroupingDetailsAdapter's holder type and always reports
 * zero items, so the RecyclerView binds no rows from it.
 */
package com.zalnotra.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

//分组详情
public class ManualGroupingDetailsAdapter extends RecyclerView.Adapter<RandomGroupingDetailsAdapter.MyRecyclerHolder> {
    @Override
    public RandomGroupingDetailsAdapter.MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RandomGroupingDetailsAdapter.MyRecyclerHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
