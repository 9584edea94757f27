/*
 * Shows form titles as a vertical list and forwards clicks on a title by position. The selected
 * item gets a white background and blue text. The list is the reference passed to the constructor
 * and there is no setter, so the owning view changes that list and calls notifyDataSetChanged.
 */
package com.zalnotra.tools.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;

import java.util.List;

public class FormDataLeftAdapter extends RecyclerView.Adapter<FormDataLeftAdapter.MyRecyclerHolder> {
    private List<FormDataBean.DataDTO> list;
    private Context mContent;
    private View view;

    public FormDataLeftAdapter(Context mContent, List<FormDataBean.DataDTO> list) {
        this.mContent = mContent;
        this.list = list;
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts must contain tv_desc.
        if (Tools.isPad()) {
            view = LayoutInflater.from(mContent).inflate(R.layout.tk_item_form_left, parent, false);
        } else {
            view = LayoutInflater.from(mContent).inflate(R.layout.tk_item_form_left_phone, parent, false);
        }
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, int position) {

        holder.tv_desc.setText(list.get(position).getTitle());

        // Both branches set background and colour, so a recycled row never keeps the style of the
        // item it showed before.
        if (list.get(position).isSelected()) {
            holder.tv_desc.setBackgroundResource(R.color.white);
            holder.tv_desc.setTextColor(mContent.getColor(R.color.color_3997f8));
        } else {
            holder.tv_desc.setBackgroundResource(R.color.transparent);
            holder.tv_desc.setTextColor(mContent.getColor(R.color.color_666666));
        }


        // Only the title text is clickable, and the listener reports the position captured at bind
        // time.
        holder.tv_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        TextView tv_desc;

        public MyRecyclerHolder(View itemView) {
            super(itemView);

            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * When this is null, clicks are ignored.
     */
    public OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
