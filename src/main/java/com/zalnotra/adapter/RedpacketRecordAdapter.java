/*
 * Binds red packet records to rows showing the user name, the packet count formatted through the
 * tk_piece string, and the creation time as month-day hour:minute.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.entity.RedpacketRecordBean;
import com.zalnotra.utils.DataUtil;

import java.util.List;

public class RedpacketRecordAdapter extends BaseRecyclerViewAdapter<RedpacketRecordBean> {
    public RedpacketRecordAdapter(Context context, List<RedpacketRecordBean> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    protected void onBindData(RecyclerViewHolder viewHolder, RedpacketRecordBean item, int position) {
        viewHolder.getTextView(R.id.tk_redpacket_user).setText(item.getUserName());
        viewHolder.getTextView(R.id.tk_redpacket_number).setText(String.format(mContext.getString(R.string.tk_piece), item.getPacketNum()));
        viewHolder.getTextView(R.id.tk_redpacket_time).setText(DataUtil.onFormatDate("MM-dd HH:mm", item.getCreatTime()));
        // The divider shows only on the last row. With 5 items, only position 4 shows it.
        viewHolder.getView(R.id.view_line1).setVisibility(position == getItemCount()-1?View.VISIBLE:View.GONE);
    }

}
