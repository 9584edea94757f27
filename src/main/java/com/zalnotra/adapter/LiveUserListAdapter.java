/*
 * Lists room users via BaseRecyclerViewAdapter, assigning view type 0 to users whose role is -1
 * and type 1 to all others; onBindData sets no row content.
 */
package com.zalnotra.adapter;

import android.content.Context;

import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class LiveUserListAdapter extends BaseRecyclerViewAdapter<RoomUser> {

    public LiveUserListAdapter(Context context, List<RoomUser> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        RoomUser bean = mData.get(position);
        if (bean.getRole() == -1) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, RoomUser bean, int adapterPosition) {

    }
}
