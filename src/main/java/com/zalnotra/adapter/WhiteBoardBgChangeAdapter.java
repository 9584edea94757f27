/*
 * Shows whiteboard background choices, each row with an image, a name and a selection mark shown
 * only for entries flagged as selected. The row layout is chosen by device type when the view is
 * created. A tap on a row's image passes its position to itemClick, which a subclass implements.
 * The adapter never changes the selection flags itself, so the subclass has to update the beans
 * and notify the adapter.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.WhiteBoardChangeBean;
import com.zalnotra.tools.Tools;

import java.util.ArrayList;

public abstract class WhiteBoardBgChangeAdapter extends RecyclerView.Adapter<WhiteBoardBgChangeAdapter.WhiteBoardTypeViewHolder> {
    /**
     * Holds only the most recently inflated row, and is used just to build the holder.
     */
    private View view;
    private Context context;
    private ArrayList<WhiteBoardChangeBean> arrayList;

    public WhiteBoardBgChangeAdapter(Context context, ArrayList<WhiteBoardChangeBean> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public WhiteBoardTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tablets use item_white_board and other devices use item_white_board_phone; both layouts
        // need the three ids the holder looks up.
        if(Tools.isPad()){
            view = LayoutInflater.from(context).inflate(R.layout.item_white_board, parent, false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.item_white_board_phone, parent, false);
        }

        return new WhiteBoardTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WhiteBoardTypeViewHolder holder, int position) {
        // getWhiteBoardImg is used as a drawable resource id.
        holder.iv_white_board_bg.setImageResource(arrayList.get(position).getWhiteBoardImg());
        holder.tv_white_board_name.setText(arrayList.get(position).getWhiteBoardName());
        // Set on every bind because holders are reused and would otherwise keep the previous row's
        // mark.
        holder.iv_white_board_select.setVisibility(arrayList.get(position).isWhiteBoardSelect() ?  View.VISIBLE :  View.GONE);
        holder.iv_white_board_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The position is captured at bind time.
            itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, not copied, so changes made to it outside show up here
        // only after the adapter is notified.
        return arrayList.size();
    }

    public abstract void itemClick(int position);

    /**
     * Looks up its three views once, when the row is created.
     */
    public class WhiteBoardTypeViewHolder extends RecyclerView.ViewHolder{
        private final ImageView iv_white_board_bg;
        private final ImageView iv_white_board_select;
        private final TextView tv_white_board_name;


        public WhiteBoardTypeViewHolder(View itemView) {
            super(itemView);
            iv_white_board_bg = itemView.findViewById(R.id.iv_white_board_bg);
            iv_white_board_select = itemView.findViewById(R.id.iv_white_board_select);
            tv_white_board_name = itemView.findViewById(R.id.tv_white_board_name);
        }
    }
}
