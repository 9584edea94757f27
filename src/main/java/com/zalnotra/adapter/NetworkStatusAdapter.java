/*
 * Fills a ListView with each remote user's upload and download bitrate, packet loss and delay. The
 * constructor keeps the caller's list object, moves every entry whose peer id matches the local
 * user into netWorkBeans and removes them, so the caller's list loses those entries too. getView
 * formats the remaining entries on each call and reuses row views through a tagged holder.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.UpAndDownNetWorkBean;
import com.zalnotra.setting.NetworkStatusPopupWindow;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusAdapter extends BaseAdapter {

    public Context context;
    public List<UpAndDownNetWorkBean> networkStatusBeans = new ArrayList<>();
    /**
     * Receives the local user's entries. They are kept out of the displayed list.
     */
    public List<UpAndDownNetWorkBean> netWorkBeans = new ArrayList<>();

    public NetworkStatusAdapter(Context context, List<UpAndDownNetWorkBean> userList) {
        this.context = context;
        this.networkStatusBeans = userList;
        for (int i = 0; i < networkStatusBeans.size(); i++) {
            // Every entry needs a non-null peer id, because equals is called on it.
            if (networkStatusBeans.get(i).getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                netWorkBeans.add(networkStatusBeans.get(i));
            }
        }
        // Removes every entry equal to one collected above, so duplicates of the local user's
        // entry go too.
        networkStatusBeans.removeAll(netWorkBeans);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return networkStatusBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row gets a holder stored as its tag. A reused row gets its holder back from the
        // tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.network_status_adapter, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_network_item_name = view.findViewById(R.id.tv_network_item_name);
            viewHolder.tv_up_network_item = view.findViewById(R.id.tv_up_network_item);
            viewHolder.tv_down_network_item = view.findViewById(R.id.tv_down_network_item);
            viewHolder.tv_up_packet_loss_item = view.findViewById(R.id.tv_up_packet_loss_item);
            viewHolder.tv_down_packet_loss_item = view.findViewById(R.id.tv_down_packet_loss_item);
            viewHolder.tv_up_network_delay_item = view.findViewById(R.id.tv_up_network_delay_item);
            viewHolder.tv_down_network_delay_item = view.findViewById(R.id.tv_down_network_delay_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_network_item_name.setText(networkStatusBeans.get(i).getNickName());
        // The upload bitrate is passed as given, while the download value gets an empty string
        // added to become text before formatting.
        viewHolder.tv_up_network_item.setText(NetworkStatusPopupWindow.bit2kbps(networkStatusBeans.get(i).getUpBitsPerSecond()));
        viewHolder.tv_down_network_item.setText(NetworkStatusPopupWindow.bit2kbps(networkStatusBeans.get(i).getDownBitsPerSecond() + ""));
        // The upload packet counts are strings parsed with Long.parseLong, so a non-numeric value
        // throws NumberFormatException. The download counts are passed as they are.
        viewHolder.tv_up_packet_loss_item.setText(NetworkStatusPopupWindow.packetsLost(Long.parseLong(networkStatusBeans.get(i).getUpTotalPackets()), Long.parseLong(networkStatusBeans.get(i).getUpPacketsLost())));
        viewHolder.tv_down_packet_loss_item.setText(NetworkStatusPopupWindow.packetsLost(networkStatusBeans.get(i).getDownTotalPackets(), networkStatusBeans.get(i).getDownPacketsLost()));
        // The upload delay is text parsed to an int. "35" shows 35ms, while "0" or "-1" shows 0ms.
        viewHolder.tv_up_network_delay_item.setText(Integer.parseInt(networkStatusBeans.get(i).getUpTurrentDelay()) > 0 ? networkStatusBeans.get(i).getUpTurrentDelay() + "ms" : "0ms");
        // The download delay is numeric and follows the same rule, so anything not positive shows
        // 0ms.
        if (networkStatusBeans.get(i).getDownCurrentDelay() > 0) {
            viewHolder.tv_down_network_delay_item.setText(networkStatusBeans.get(i).getDownCurrentDelay() + "ms");
        } else {
            viewHolder.tv_down_network_delay_item.setText("0ms");
        }
        return view;
    }

    class ViewHolder {
        TextView tv_network_item_name;
        TextView tv_up_network_item;
        TextView tv_down_network_item;
        TextView tv_up_packet_loss_item;
        TextView tv_down_packet_loss_item;
        TextView tv_up_network_delay_item;
        TextView tv_down_network_delay_item;
    }
}
