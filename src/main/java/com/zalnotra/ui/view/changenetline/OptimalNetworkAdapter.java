/*
 * Binds a list of ServiceBean rows and highlights the one whose serviceName equals the stored
 * selection. Clicking a row replaces that selection, forwards the click to the item listener and
 * then redraws every row, so only the new match stays highlighted. The selection string is shared
 * state: the owning dialog can also write it directly and request a redraw.
 */
package com.zalnotra.ui.view.changenetline;

import android.content.Context;
import android.view.View;

import cz.msebera.android.httpclient.util.TextUtils;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;

import java.util.List;

public class OptimalNetworkAdapter extends BaseRecyclerViewAdapter<ServiceBean> {

    private Context context;

    /**
     * Current selection. Null or empty means no row is highlighted. It is written both by row
     * clicks and from outside through setData in the dialog.
     */
    String serviceName;

    public OptimalNetworkAdapter(Context pContent, List<ServiceBean> pData, String serviceName) {
        super(pContent, pData, R.layout.tk_optimal_network_item);
        this.context = pContent;
        this.serviceName = serviceName;
    }

    @Override
    public void onBindData(RecyclerViewHolder holder, ServiceBean item, int position) {
        if (item == null) {
            return;
        }
        holder.setIsRecyclable(false);//禁用view的重用
        // The match uses equals, so if several items share the same serviceName, all of them are
        // highlighted. Both branches set the background, text color and tick visibility, so a row
        // never keeps a highlight from an earlier binding.
        if (!TextUtils.isEmpty(serviceName) && serviceName.equals(item.serviceName)) {
            holder.getView(R.id.tk_root_view).setBackground(context.getDrawable(R.drawable.bg_f6fbff_4_strok_92c8ff_1));
            holder.getTextView(R.id.tk_tv_service_name).setTextColor(context.getColor(R.color.color_232325));
            holder.getImageView(R.id.tk_iv_selected).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tk_root_view).setBackground(context.getDrawable(R.drawable.tk_shape_0f8690ae_r4));
            holder.getTextView(R.id.tk_tv_service_name).setTextColor(context.getColor(R.color.color_848493));
            holder.getImageView(R.id.tk_iv_selected).setVisibility(View.INVISIBLE);
        }
        holder.getTextView(R.id.tk_tv_service_name).setText(item.stringRes);

        // The selection is updated before the listener runs, so the listener already sees the new
        // value. notifyDataSetChanged then rebinds all rows, and their highlight follows the new
        // serviceName.
        holder.RootView.setOnClickListener(v -> {
            serviceName = mData.get(position).serviceName;
            mListener.onItemClick(this, v, position);
            notifyDataSetChanged();
        });
    }


}
