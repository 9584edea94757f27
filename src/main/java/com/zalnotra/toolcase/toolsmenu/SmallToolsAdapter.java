/*
 * Binds each small-tool enum constant to one row of the tools menu, showing its title and icon.
 * The constant's isCheck flag drives the icon's selected state and the title colour, and it also
 * decides whether a tap is passed to the adapter's listener.
 */
package com.zalnotra.toolcase.toolsmenu;

import android.content.Context;

import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;

import java.util.List;

public class SmallToolsAdapter extends BaseRecyclerViewAdapter<SmallToolsEnum> {

    public SmallToolsAdapter(Context context, List<SmallToolsEnum> list) {
        super(context, list, R.layout.tk_small_tools_item);
    }

    @Override
    public void onBindData(RecyclerViewHolder holder, SmallToolsEnum smallToolData, int position) {
        if (smallToolData == null) {
            return;
        }
        // Marks the holder as not recyclable, so RecyclerView does not reuse this row for another
        // position.
        holder.setIsRecyclable(false);
        holder.getTextView(R.id.tk_tv_title).setText(smallToolData.getTitleRes());
        holder.getImageView(R.id.tk_image).setSelected(smallToolData.isCheck());
        holder.getImageView(R.id.tk_image).setImageResource(smallToolData.getImgRes());
        holder.getTextView(R.id.tk_tv_title).setTextColor(smallToolData.isCheck() ? mContext.getColor(R.color.three_color_chat_input_hint) : mContext.getColor(R.color.color_4a4b4e));
        // The position is captured at bind time. A tap is forwarded only when a listener is set
        // and the tool is not already checked, so taps on checked tools do nothing.
        holder.RootView.setOnClickListener(v -> {
            if (mListener != null) {
                if (!smallToolData.isCheck()) {
                    mListener.onItemClick(this, v, position);
                }
            }
        });
    }
}
